package com.ca.arcflash.webservice.edge.data.policy;

/**
 * One error a node or proxy reports for a plan deployment.
 */
public class PolicyDeploymentError {

    private String nodeName;

    private String errorCode;

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    // --- assured-recovery test task (J13) ---

    private String nodeUUID;

    private String vmInstanceUuid;

    /** 1 an error, 2 a warning. */
    private int errorType;

    private int hostType;

    private int settingsType;

    private int policyType;

    public String getNodeUUID() {
        return nodeUUID;
    }

    public void setNodeUUID(String nodeUUID) {
        this.nodeUUID = nodeUUID;
    }

    public String getVmInstanceUuid() {
        return vmInstanceUuid;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setHostType(int hostType) {
        this.hostType = hostType;
    }

    public void setSettingsType(int settingsType) {
        this.settingsType = settingsType;
    }

    public void setPolicyType(int policyType) {
        this.policyType = policyType;
    }
}
