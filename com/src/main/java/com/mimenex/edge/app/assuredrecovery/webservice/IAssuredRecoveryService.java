/*
 * Declares the assured-recovery operations callers run against nodes. A job starts either from a
 * job script for one node or from a plan's task with a session filter, and is later stopped by its
 * UUID or cancelled through its monitor entry. Every operation reports failure as
 * EdgeServiceFault.
 */
package com.mimenex.edge.app.assuredrecovery.webservice;

import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryJobScript;
import com.ca.arcflash.instantvm.SARJobScript.SessionFilter;
import com.ca.arcflash.webservice.data.FlashJobMonitor;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;

import java.util.List;

/**
 * Assured-recovery jobs on the proxy nodes, as the console's callers ask for them.
 */
public interface IAssuredRecoveryService {

    List<String> startAssuredRecovery(int nodeId, AssuredRecoveryJobScript jobScript) throws EdgeServiceFault;

    long stopAssuredRecovery(int nodeId, String assuredRecoveryJobUUID) throws EdgeServiceFault;

    List<FlashJobMonitor> getAssuredRecoveryJobMonitor(int serverId) throws EdgeServiceFault;

    void startAssuredRecoveryFromPlan(int policyId, String taskUUID, SessionFilter sessionFilter) throws EdgeServiceFault;

    void cancelArJob(FlashJobMonitor job) throws EdgeServiceFault;
}
