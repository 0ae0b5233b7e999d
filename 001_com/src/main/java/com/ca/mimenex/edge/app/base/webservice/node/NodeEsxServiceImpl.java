package com.ca.mimenex.edge.app.base.webservice.node;

import com.ca.mimenex.edge.app.base.appdaos.EdgeEsx;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.node.exportimport.EsxEntity;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.mimenex.edge.app.vsphere.dao.IEdgeEsxJpaDao;
import com.mimenex.edge.app.vsphere.dao.impl.EdgeEsxDaoImpl;

import java.util.List;

/**
 * The vSphere entities (as_edge_esx) discovery found, read in the caller's transaction.
 */
public class NodeEsxServiceImpl {

    private IEdgeEsxJpaDao esxDao = DaoFactory.getJPADao(EdgeEsxDaoImpl.class);

    // ---- vSphere auto-protection deployment (J12) ----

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
