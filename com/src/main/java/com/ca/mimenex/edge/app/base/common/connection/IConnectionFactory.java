package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;

/**
 * Opens connections to the services on the console's nodes, each to the node with the given id.
 */
public interface IConnectionFactory {

    AssuredRecoveryConnection createAssuredRecoveryConnection(int nodeId) throws EdgeServiceFault;

    LinuxD2DConnection createLinuxD2DConnection(int nodeId) throws EdgeServiceFault;

    D2DConnection createD2DConnection(int nodeId) throws EdgeServiceFault;
    VSphereProxyConnection createVSphereProxyConnection(int nodeId) throws EdgeServiceFault;
}
