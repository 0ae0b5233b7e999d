package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified;

/**
 * A kind of plan task; its value is the task's bit in a plan's content flags.
 */
public enum PlanTaskType {
    WindowsVMBackup(0x2);

    private final int value;

    PlanTaskType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
