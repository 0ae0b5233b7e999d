package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement;

/**
 * A plan's settings as the services read them: here only its content flags (PlanTaskType bits).
 */
public class BackupPolicy {

    private int contentFlag;

    public int getContentFlag() {
        return contentFlag;
    }

    public void setContentFlag(int contentFlag) {
        this.contentFlag = contentFlag;
    }
}
