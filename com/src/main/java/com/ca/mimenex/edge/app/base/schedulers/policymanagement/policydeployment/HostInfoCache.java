package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment;

import com.ca.mimenex.edge.app.base.appdaos.EdgeConnectInfo;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.mimenex.edge.app.node.dao.IEdgeHostDao;
import com.mimenex.edge.app.node.dao.impl.EdgeHostDaoImpl;

import java.util.List;

/**
 * The nodes a deployment works on, with their account, uuids and VM name. Nodes change between
 * deployments, so each call reads the node as stored now.
 */
public class HostInfoCache {

    private static final HostInfoCache instance = new HostInfoCache();

    private static final String VM_NAME = "SELECT d.vmName FROM as_edge_vsphere_vm_detail d"
            + " JOIN as_edge_vsphere_entity_host_map m ON m.entityId = d.entityId WHERE m.hostId = ?1";

    private IEdgeHostDao hostDao = DaoFactory.getJPADao(EdgeHostDaoImpl.class);

    public static HostInfoCache getInstance() {
        return instance;
    }

    /** The node, or null when there is no such node. */
    public EdgeHost getHostInfo(int hostId) {
        EdgeHost host = hostDao.findById(hostId);
        if (host == null) {
            return null;
        }
        EdgeConnectInfo connectionInfo = host.getConnectionInfo();
        if (connectionInfo != null) {
            host.setUsername(connectionInfo.getUsername());
            host.setPassword(DaoFactory.getEncrypt().decryptString(connectionInfo.getPassword()));
            host.setD2DUUID(DaoFactory.getEncrypt().decryptString(connectionInfo.getUuid()));
            host.setAuthUUID(connectionInfo.getAuthUuid());
        }
        List<?> vmNames = EntityManagerHelper.getEntityManager().createNativeQuery(VM_NAME).setParameter(1, hostId).getResultList();
        if (!vmNames.isEmpty()) {
            host.setVmname((String) vmNames.get(0));
        }
        return host;
    }
}
