package com.ca.arcflash.webservice.data;

/**
 * The agent's monitor of a running job (outside code: only the members the console uses).
 */
public class FlashJobMonitor {
    private String jobUUID;
    private String d2dUuid;
    private long nodeId;
    private int runningServerId;

    public String getJobUUID() {
        return jobUUID;
    }

    public void setJobUUID(String jobUUID) {
        this.jobUUID = jobUUID;
    }

    public String getD2dUuid() {
        return d2dUuid;
    }

    public void setD2dUuid(String d2dUuid) {
        this.d2dUuid = d2dUuid;
    }

    public long getNodeId() {
        return nodeId;
    }

    /** The console's id of the node the job runs on. */
    public int getRunningServerId() {
        return runningServerId;
    }

    public void setRunningServerId(int runningServerId) {
        this.runningServerId = runningServerId;
    }
}
