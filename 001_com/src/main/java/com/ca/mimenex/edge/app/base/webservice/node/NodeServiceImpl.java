package com.ca.mimenex.edge.app.base.webservice.node;

import com.ca.mimenex.edge.app.base.appdaos.EdgeConnectInfo;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.webservice.INodeService;
import com.ca.mimenex.edge.app.base.webservice.contract.node.NodeDetail;
import com.ca.mimenex.edge.app.base.webservice.contract.node.SessionPassword;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.TypedQuery;

public class NodeServiceImpl implements INodeService {

    private static final String FIND_BY_UUID = "SELECT h FROM EdgeHost h WHERE h.connectionInfo.uuid = :uuid";

    @Override
    public EdgeHost getNode(String uuid) {
        TypedQuery<EdgeHost> query = EntityManagerHelper.getEntityManager().createQuery(FIND_BY_UUID, EdgeHost.class);
        query.setParameter("uuid", DaoFactory.getEncrypt().encryptString(uuid));
        List<EdgeHost> nodes = query.getResultList();
        if (nodes.isEmpty()) {
            return null;
        }
        EdgeHost node = nodes.get(0);
        EdgeConnectInfo connectionInfo = node.getConnectionInfo();
        node.setUsername(connectionInfo.getUsername());
        node.setPassword(DaoFactory.getEncrypt().decryptString(connectionInfo.getPassword()));
        node.setD2DUUID(uuid);
        node.setAuthUUID(connectionInfo.getAuthUuid());
        return node;
    }

    private static final String SESSION_PASSWORDS = "SELECT password FROM as_edge_session_password WHERE hostId = ?1";

    /** The node's details, or null when there is no such node. */
    public NodeDetail getNodeDetailInformation(int hostId) {
        EdgeHost host = EntityManagerHelper.getEntityManager().find(EdgeHost.class, hostId);
        if (host == null) {
            return null;
        }
        NodeDetail detail = new NodeDetail();
        if (host.getConnectionInfo() != null) {
            detail.setD2DUUID(DaoFactory.getEncrypt().decryptString(host.getConnectionInfo().getUuid()));
        }
        return detail;
    }

    /** The passwords of the node's backup sessions (stored encrypted), in the order stored. */
    public List<SessionPassword> getSessionPasswordForHost(int hostId) {
        List<?> rows = EntityManagerHelper.getEntityManager().createNativeQuery(SESSION_PASSWORDS).setParameter(1, hostId).getResultList();
        List<SessionPassword> passwords = new ArrayList<SessionPassword>();
        for (Object row : rows) {
            SessionPassword password = new SessionPassword();
            password.setPassword(DaoFactory.getEncrypt().decryptString((String) row));
            passwords.add(password);
        }
        return passwords;
    }
}
