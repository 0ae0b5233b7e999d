package com.ca.mimenex.edge.app.base.webservice.contract.node;

/**
 * Whether the console manages a node; stored by ordinal in as_edge_connect_info.managed.
 */
public enum NodeManagedStatus {
    Unmanaged, Managed
}
