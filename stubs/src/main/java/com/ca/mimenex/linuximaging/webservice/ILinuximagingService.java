package com.ca.mimenex.linuximaging.webservice;

import com.ca.mimenex.linuximaging.webservice.data.ARTaskScript;
import com.ca.mimenex.linuximaging.webservice.data.NodeConfiguration;
import com.ca.mimenex.linuximaging.webservice.data.license.LicenseResult;
import com.ca.mimenex.linuximaging.webservice.data.license.LicensedMachine;

import java.util.Date;
import java.util.List;

/**
 * The Linux backup server's web service (outside code: only the methods the console calls).
 */
public interface ILinuximagingService {

    /** Runs a plan task's assured-recovery job on the sessions later than the date (null: all). */
    int runArJobWithDate(int planId, String taskUUID, Date laterThan);

    /** The machines that want a licence. */
    List<LicensedMachine> queryLicense();

    /** The console's results, result i for machine i. */
    void updateLicenseResult(List<LicensedMachine> machines, List<LicenseResult> results);

    /** Keeps a plan's assured-recovery task; 0 when kept. */
    int saveAssureRecoveryTask(ARTaskScript script);

    /** Drops the nodes from a plan's assured-recovery task; 0 when all were in it. */
    int deleteARJobForNodes(int planId, String taskUUID, List<String> nodeUUIDs);

    /** Keeps the session passwords of nodes the server tests. */
    void configureNodeInfo(List<NodeConfiguration> nodeConfigurations);
}
