package com.ca.arcflash.webservice.edge.data.policy;

/**
 * One error a node or proxy reports for a plan deployment.
 */
public class PolicyDeploymentError implements Cloneable {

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

    // ---- vSphere auto-protection deployment (J12) ----

    private String vmInstanceUuid;

    private String containerUuid;

    public String getVmInstanceUuid() {
        return vmInstanceUuid;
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
