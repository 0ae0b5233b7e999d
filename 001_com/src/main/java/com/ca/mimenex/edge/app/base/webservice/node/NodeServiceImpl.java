package com.ca.mimenex.edge.app.base.webservice.node;

import com.ca.mimenex.edge.app.base.appdaos.EdgeConnectInfo;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.webservice.INodeService;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;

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
}
