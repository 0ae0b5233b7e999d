/*
 * Reads gateways and writes gateway–entity bindings through the thread's entity manager. None of
 * the three methods begins or commits a transaction, so the insert in bindEntity needs one the
 * caller has already opened.
 */
package com.ca.mimenex.edge.app.base.webservice.gateway;

import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;

import java.util.List;

public class EdgeGatewayLocalServiceImpl implements IEdgeGatewayLocalService {

    @Override
    public GatewayEntity getGatewayById(GatewayId gatewayId) {
        return EntityManagerHelper.getEntityManager().find(GatewayEntity.class, gatewayId);
    }

    @Override
    public GatewayEntity getGatewayByHostId(int hostId) {
        // Navigates from the host row to its gateway; when several rows come back, only the first
        // is returned.
        List<GatewayEntity> gateways = EntityManagerHelper.getEntityManager()
                .createQuery("SELECT h.gateway FROM EdgeHost h WHERE h.rhostid = :hostId", GatewayEntity.class)
                .setParameter("hostId", hostId).getResultList();
        return gateways.isEmpty() ? null : gateways.get(0);
    }

    @Override
    public void bindEntity(GatewayId gatewayId, int entityId, EntityType entityType) {
        // Inserts a new row on each call, with no check for an existing binding; the third value
        // is the enum's stored number, so Node stores 1 and VSphereEntity stores 2.
        EntityManagerHelper.getEntityManager()
                .createNativeQuery("INSERT INTO as_edge_gateway_entity_map (gatewayId, entityId, entityType) VALUES (?, ?, ?)")
                .setParameter(1, gatewayId.getRecordId()).setParameter(2, entityId).setParameter(3, entityType.getValue())
                .executeUpdate();
    }
}
