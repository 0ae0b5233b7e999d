package com.ca.mimenex.edge.app.base.webservice.node;

import com.ca.mimenex.edge.app.base.appdaos.EdgeEsx;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.node.HypervisorEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.node.exportimport.EsxEntity;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.mimenex.edge.app.vsphere.dao.IEdgeEsxJpaDao;
import com.mimenex.edge.app.vsphere.dao.impl.EdgeEsxDaoImpl;

import java.util.List;

/**
 * The vSphere entities (as_edge_esx) discovery found and the servers nodes' virtual machines run
 * on, read in the caller's transaction.
 */
public class NodeEsxServiceImpl {

    private IEdgeEsxJpaDao esxDao = DaoFactory.getJPADao(EdgeEsxDaoImpl.class);

    private static final String SERVER_OF_VM = "SELECT d.esxHost FROM as_edge_vsphere_vm_detail d"
            + " JOIN as_edge_vsphere_entity_host_map m ON m.entityId = d.entityId WHERE m.hostId = ?1";

    /**
     * The server the node's virtual machine runs on, or null when the node is not a discovered VM.
     * Only vSphere VMs are kept, so the host type does not change the lookup.
     */
    public HypervisorEntity getHypervisorServerInfoByHostId(int hostId, int hostType) {
        List<?> rows = EntityManagerHelper.getEntityManager().createNativeQuery(SERVER_OF_VM).setParameter(1, hostId).getResultList();
        if (rows.isEmpty()) {
            return null;
        }
        HypervisorEntity server = new HypervisorEntity();
        server.setServerName((String) rows.get(0));
        return server;
    }

    private static final String ESX_ID_BY_UUID = "SELECT e.id FROM EdgeEsx e WHERE e.uuid = :uuid";

    /** The container with the uuid, or null. */
    public EsxEntity getEsxContainerByUuid(String uuid) {
        List<Integer> ids = EntityManagerHelper.getEntityManager().createQuery(ESX_ID_BY_UUID, Integer.class)
                .setParameter("uuid", uuid).getResultList();
        return ids.isEmpty() ? null : new EsxEntity(ids.get(0));
    }

    /** The entity with the id, or null. */
    public EdgeEsx getEsxInfoByEsxId(int esxId) {
        return esxDao.findById(esxId);
    }
}
