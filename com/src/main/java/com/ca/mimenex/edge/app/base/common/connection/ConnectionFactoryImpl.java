/*
 * Opens connections to a node's services by the node's id. Each create method loads the node
 * through findNode and passes it to the matching connection constructor, which reads the host name
 * and the stored account from the node and its connection info. The node is loaded in its own
 * transaction. A node with no row or no connection info ends in an EdgeServiceFault with
 * Node_NotFound before any connection is made. The returned connections are AutoCloseable, so
 * callers can open them in try-with-resources.
 */
package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFaultBean;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.mimenex.edge.app.node.dao.IEdgeHostDao;
import com.mimenex.edge.app.node.dao.impl.EdgeHostDaoImpl;

public class ConnectionFactoryImpl implements IConnectionFactory {

    /**
     * Each factory gets its own host DAO, which getJPADao makes anew instead of sharing.
     */
    private IEdgeHostDao hostDao = DaoFactory.getJPADao(EdgeHostDaoImpl.class);

    @Override
    public AssuredRecoveryConnection createAssuredRecoveryConnection(int nodeId) throws EdgeServiceFault {
        return new AssuredRecoveryConnection(findNode(nodeId));
    }

    @Override
    public LinuxD2DConnection createLinuxD2DConnection(int nodeId) throws EdgeServiceFault {
        return new LinuxD2DConnection(findNode(nodeId));
    }

    @Override
    public D2DConnection createD2DConnection(int nodeId) throws EdgeServiceFault {
        return new D2DConnection(findNode(nodeId));
    }

    @Override
    public VSphereProxyConnection createVSphereProxyConnection(int nodeId) throws EdgeServiceFault {
        // This constructor can throw its own fault when the proxy does not answer, even after the
        // node lookup has succeeded.
        return new VSphereProxyConnection(findNode(nodeId));
    }

    /**
     * The node with its address and stored account. A node the database does not hold, or holds
     * no account for, cannot be reached.
     */
    private EdgeHost findNode(int nodeId) throws EdgeServiceFault {
        EdgeHost node = EntityManagerHelper.inTransaction(() -> hostDao.findById(nodeId));
        // Checking the connection info here keeps the constructors that read its username from
        // failing with a NullPointerException.
        if (node == null || node.getConnectionInfo() == null) {
            throw new EdgeServiceFault("Node " + nodeId + " has no connection info in the database",
                    new EdgeServiceFaultBean(EdgeServiceErrorCode.Node_NotFound, nodeId));
        }
        return node;
    }
}
