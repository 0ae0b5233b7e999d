package com.ca.mimenex.edge.app.base.appdaos;

/**
 * Procedure-style lookups of Hyper-V VMs (as_edge_hyperv_host_map); results go to the out-parameters.
 */
public interface IEdgeHyperVDao {

    /** hostId[0] is the node of the VM with this instance uuid on the Hyper-V server (0: any), else 0. */
    void as_edge_hyperv_host_map_isExistByVMInstanceUuid(int hypervId, String vmInstanceUuid, int[] hostId);
}
