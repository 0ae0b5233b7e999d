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
}
