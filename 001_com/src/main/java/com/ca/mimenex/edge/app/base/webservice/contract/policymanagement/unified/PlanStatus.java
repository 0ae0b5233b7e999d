package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified;

/**
 * The state of a plan, stored by value in as_edge_policy.status.
 */
public enum PlanStatus {
    Deploying(1);

    private final int value;

    PlanStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
