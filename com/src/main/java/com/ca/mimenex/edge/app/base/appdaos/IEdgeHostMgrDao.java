package com.ca.mimenex.edge.app.base.appdaos;

import java.util.List;

/**
 * Procedure-style lookups of the console's nodes; the results are added to the given list.
 */
public interface IEdgeHostMgrDao {

    /** The node with this id when its visibility is isVisible. */
    void as_edge_host_list(int hostId, int isVisible, List<EdgeHost> hosts);

    /** The nodes in the cloud of this CloudType value. */
    void as_edge_host_list_by_cloud_type(int cloudType, List<EdgeHost> hosts);

    /** Sets the node's visibility (1 shown, -1 hidden). */
    void as_edge_host_set_visible(int hostId, int isVisible);

    /** Puts the id of the VM node with this instance UUID into hostIds[0]; leaves it when none. */
    void as_edge_host_vm_by_instanceUUID(String vmInstanceUuid, int[] hostIds);
}
