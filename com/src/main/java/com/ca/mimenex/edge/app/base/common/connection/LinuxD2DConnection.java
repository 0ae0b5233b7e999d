package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.linuximaging.webservice.ILinuximagingService;

import standin.LinuxBackupServer;

/**
 * A connection to the Linux backup server's service on a node, reached by the node's host name
 * with its stored account. The server is a stand-in in this process (see stubs/).
 */
public class LinuxD2DConnection implements AutoCloseable {

    private ILinuximagingService service;

    LinuxD2DConnection(EdgeHost node) {
        service = LinuxBackupServer.connect(node.getRhostname(), node.getConnectionInfo().getUsername());
    }

    public ILinuximagingService getService() {
        return service;
    }

    @Override
    public void close() {
        service = null;
    }
}
