package com.ca.mimenex.edge.app.base.webservice.contract.vSphere;

/**
 * The kind of a vSphere entity, stored as as_edge_esx.servertype.
 */
public enum VsphereEntityType {
    vCenter(1), esxServer(2), vm(3);

    private int value;

    VsphereEntityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Whether the type value is that of a server: a vCenter or an ESX server. */
    public static boolean isServer(int type) {
        return type == vCenter.value || type == esxServer.value;
    }
}
