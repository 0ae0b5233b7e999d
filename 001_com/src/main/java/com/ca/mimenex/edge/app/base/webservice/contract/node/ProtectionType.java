package com.ca.mimenex.edge.app.base.webservice.contract.node;

/**
 * What a node serves as; its value is a bit of the node's protection type bitmap.
 */
public enum ProtectionType {
    LINUX_D2D_SERVER(0x4);

    private final int value;

    ProtectionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
