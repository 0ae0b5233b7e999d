/*
 * Finds a VM node by instance UUID and gateway with a JPQL query on the thread's EntityManager.
 * Changes to the vSphere entity hierarchy go through EdgeVsphereEntityMapDaoImpl. The lookup opens
 * no transaction of its own, while each hierarchy write runs inside
 * EntityManagerHelper.inTransaction.
 */
package com.ca.mimenex.edge.app.base.dao.impl;

import com.ca.mimenex.edge.app.base.appdaos.IEdgeEsxDao;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.mimenex.edge.app.vsphere.dao.IEdgeVsphereEntityMapDao;
import com.mimenex.edge.app.vsphere.dao.impl.EdgeVsphereEntityMapDaoImpl;

import java.util.List;

/**
 * IEdgeEsxDao over the console's tables in the thread's EntityManager.
 */
public class EdgeEsxMgrDaoImpl implements IEdgeEsxDao {

    /**
     * The LEFT JOIN keeps nodes that have no gateway, so a gatewayId of 0 matches those too. Any
     * other id needs a gateway map row with that recordId. For example, gatewayId 0 finds the VM
     * under any gateway or none, while gatewayId 5 finds it only under gateway 5.
     */
    private static final String HOST_BY_INSTANCE_UUID = "SELECT h.rhostid FROM EdgeHost h LEFT JOIN h.gateway g"
            + " WHERE h.vmInstanceUuid = :uuid AND (:gatewayId = 0 OR g.id.recordId = :gatewayId)";

    private IEdgeVsphereEntityMapDao entityMapDao = DaoFactory.getJPADao(EdgeVsphereEntityMapDaoImpl.class);

    @Override
    public void as_edge_host_getHostByInstanceUUID(int gatewayId, String vmInstanceUuid, int[] hostId) {
        List<Integer> ids = EntityManagerHelper.getEntityManager().createQuery(HOST_BY_INSTANCE_UUID, Integer.class)
                .setParameter("uuid", vmInstanceUuid).setParameter("gatewayId", gatewayId).getResultList();
        // With several matches the first in result order is taken, and the query has no ORDER BY,
        // so which row comes first is not fixed.
        hostId[0] = ids.isEmpty() ? 0 : ids.get(0);
    }

    @Override
    public void as_edge_vsphere_entity_map_update(int entityId, int relatedEntityId, int relationType) {
        // The lambda returns null only because inTransaction expects a result.
        EntityManagerHelper.inTransaction(() -> {
            entityMapDao.addOrUpdate(entityId, relatedEntityId, relationType);
            return null;
        });
    }

    @Override
    public void as_edge_vsphere_entity_map_delete(int entityId, int relationType) {
        EntityManagerHelper.inTransaction(() -> {
            entityMapDao.deleteByEntityIdAndRelatedType(entityId, relationType);
            return null;
        });
    }
}
