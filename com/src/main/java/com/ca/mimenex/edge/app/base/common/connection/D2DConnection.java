package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.arcflash.webservice.ID2DService;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;

import standin.AssuredRecoveryAgent;

/**
 * A connection to the agent's main web service on a node, reached by the node's host name with its
 * stored account. The agent is a stand-in in this process (see stubs/).
 */
public class D2DConnection implements AutoCloseable {

    private ID2DService service;

    D2DConnection(EdgeHost node) {
        service = AssuredRecoveryAgent.connect(node.getRhostname(), node.getRhostid(), node.getConnectionInfo().getUsername());
    }

    public ID2DService getService() {
        return service;
    }

    @Override
    public void close() {
        service = null;
    }
}
