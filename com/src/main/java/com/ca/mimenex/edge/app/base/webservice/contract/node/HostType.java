package com.ca.mimenex.edge.app.base.webservice.contract.node;

/**
 * The kind of a node, stored in as_edge_host.rhostType.
 */
public enum HostType {
    EDGE_NODE_CIFS(8), EDGE_NODE_OFFICE365_EXCHANGE_SERVER(9);

    private final int value;

    HostType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
