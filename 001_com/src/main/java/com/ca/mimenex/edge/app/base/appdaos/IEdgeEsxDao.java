package com.ca.mimenex.edge.app.base.appdaos;

/**
 * Procedure-style lookups of vSphere VMs and entities; results go to the out-parameters.
 */
public interface IEdgeEsxDao {

    /** hostId[0] is the node of the VM with this instance uuid behind the gateway (0: any), else 0. */
    void as_edge_host_getHostByInstanceUUID(int gatewayId, String vmInstanceUuid, int[] hostId);
}
