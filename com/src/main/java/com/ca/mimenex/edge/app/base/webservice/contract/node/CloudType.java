package com.ca.mimenex.edge.app.base.webservice.contract.node;

/**
 * The cloud a node (as_edge_host.cloudType) or the console (setting cloud.type) runs in; 0 is none.
 */
public enum CloudType {
    AWS(1), AWS_CHINA(2);

    private final int value;

    CloudType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
