package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.arcflash.webservice.IAssuredRecoveryService;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;

import standin.AssuredRecoveryAgent;

/**
 * A connection to the agent's assured-recovery service on a node, reached by the node's host name
 * with its stored account. The agent is a stand-in in this process (see stubs/).
 */
public class AssuredRecoveryConnection implements AutoCloseable {

    private IAssuredRecoveryService service;

    AssuredRecoveryConnection(EdgeHost node) {
        service = AssuredRecoveryAgent.connect(node.getRhostname(), node.getRhostid(), node.getConnectionInfo().getUsername());
    }

    public IAssuredRecoveryService getService() {
        return service;
    }

    @Override
    public void close() {
        service = null;
    }
}
