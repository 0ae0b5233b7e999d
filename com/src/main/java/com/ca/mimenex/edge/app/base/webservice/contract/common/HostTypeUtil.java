package com.ca.mimenex.edge.app.base.webservice.contract.common;

import com.ca.mimenex.edge.app.base.webservice.contract.node.HostType;

/**
 * Reads and sets the parts of a node's host type (as_edge_host.rhostType): the kind of node (a
 * HostType value) in the low byte, flags above it.
 */
public class HostTypeUtil {

    public static final int LINUX_NODE = 0x100;

    /** A virtual machine whose guest is not Windows. */
    public static final int VM_NON_WINDOWS_OS = 0x200;

    /** A node whose sessions were replicated in from a recovery point server. */
    public static final int IMPORTED_FROM_RPS_REPLICA = 0x400;

    private static final int KIND_MASK = 0xFF;

    public static boolean isCIFSNode(int hostType) {
        return (hostType & KIND_MASK) == HostType.EDGE_NODE_CIFS.getValue();
    }

    public static boolean isNodeImportFromRPSReplica(int hostType) {
        return (hostType & IMPORTED_FROM_RPS_REPLICA) != 0;
    }

    public static boolean isVMNonWindowsOS(int hostType) {
        return (hostType & VM_NON_WINDOWS_OS) != 0;
    }

    public static int setLinuxNode(int hostType) {
        return hostType | LINUX_NODE;
    }
}
