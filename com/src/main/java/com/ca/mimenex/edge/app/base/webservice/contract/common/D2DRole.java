package com.ca.mimenex.edge.app.base.webservice.contract.common;

/**
 * The role a node plays for a plan task (as_edge_node_plan_role_map.role).
 */
public enum D2DRole {
    ASSURED_RECOVERY_WINDOWS(1), ASSURED_RECOVERY_LINUX(2);

    private final int value;

    D2DRole(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
