package com.ca.arcflash.webservice;

import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryJobScript;
import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryNode;
import com.ca.arcflash.instantvm.SARJobScript.SessionFilter;
import com.ca.arcflash.webservice.data.FlashJobMonitor;
import com.ca.arcflash.webservice.edge.data.policy.PolicyDeploymentError;

import java.util.List;

/**
 * The agent's assured-recovery web service on a proxy node (outside code: only the methods the
 * console calls).
 */
public interface IAssuredRecoveryService {

    /** Starts the script's jobs and gives their job uuids. */
    List<String> startAssuredRecovery(AssuredRecoveryJobScript jobScript);

    /** 0 when the job was running and is stopped. */
    long stopAssuredRecovery(String jobUUID);

    /** The monitors of the running jobs, of one plan or (planUUID null) of all. */
    List<FlashJobMonitor> getArJobMonitors(String planUUID);

    void startAssuredRecoveryFromPlan(List<String> nodeUUIDs, String taskUUID, SessionFilter sessionFilter);

    /** 0 when the job was running and is cancelled. */
    long cancelArJob(String jobUUID, int cancelType);

    /** Keeps a plan task's test of the script's nodes, sent by the console edgeId; the errors of the nodes it refuses. */
    List<PolicyDeploymentError> saveAssuredRecoveryConfiguration(AssuredRecoveryJobScript jobScript, String edgeId);

    /** Drops the plan task's test of the nodes; the errors of the nodes it holds no test for. */
    List<PolicyDeploymentError> removeAssuredRecoveryConfiguration(String planGlobalUUID, String taskUUID, List<AssuredRecoveryNode> nodes, String edgeId);
}
