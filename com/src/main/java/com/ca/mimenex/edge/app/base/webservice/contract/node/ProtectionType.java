package com.ca.mimenex.edge.app.base.webservice.contract.node;

/**
 * A bit of a node's protection-type bitmap (as_edge_host.protectionType).
 */
public enum ProtectionType {
    WIN_D2D(0x1), LINUX_D2D_SERVER(0x4);

    private final int value;

    ProtectionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
