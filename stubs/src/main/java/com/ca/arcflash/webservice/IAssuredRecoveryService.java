package com.ca.arcflash.webservice;

import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryJobScript;
import com.ca.arcflash.instantvm.SARJobScript.SessionFilter;
import com.ca.arcflash.webservice.data.FlashJobMonitor;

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
}
