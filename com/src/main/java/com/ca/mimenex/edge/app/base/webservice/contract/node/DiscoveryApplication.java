package com.ca.mimenex.edge.app.base.webservice.contract.node;

/**
 * A bit of the applications found on a node (as_edge_host.appStatus).
 */
public enum DiscoveryApplication {
    EDGE_DISCOVERY_NODE_APPLICATION_EXCH_ONLINE(0x20);

    private final int value;

    DiscoveryApplication(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
