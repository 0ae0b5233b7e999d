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
}
