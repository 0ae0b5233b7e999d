package com.ca.arcflash.webservice.edge.data.policy;

/**
 * One error a node or proxy reports for a plan deployment.
 */
public class PolicyDeploymentError implements Cloneable {

    private String nodeName;

    private String errorCode;

    private String nodeUUID;

    private String vmInstanceUuid;

    /** 1 an error, 2 a warning. */
    private int errorType;

    private int hostType;

    private int settingsType;

    private int policyType;

    private String containerUuid;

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

    public void setVmInstanceUuid(String vmInstanceUuid) {
        this.vmInstanceUuid = vmInstanceUuid;
    }

    public String getContainerUuid() {
        return containerUuid;
    }

    /** The agent's API spells the setter with three u's. */
    public void setContainerUuuid(String containerUuid) {
        this.containerUuid = containerUuid;
    }

    @Override
    public PolicyDeploymentError clone() {
        try {
            return (PolicyDeploymentError) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
