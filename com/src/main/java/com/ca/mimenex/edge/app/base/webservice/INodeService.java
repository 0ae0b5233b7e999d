package com.ca.mimenex.edge.app.base.webservice;

import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;

/**
 * The console's nodes.
 */
public interface INodeService {

    /**
     * The node with this uuid, its account, password, uuid and auth id filled in, or null.
     */
    EdgeHost getNode(String uuid);

    /** Checks that each of these nodes is a VM the console knows. */
    void verifyVMs(int[] vmNodeIds);
}
