package com.ca.mimenex.edge.app.base.webservice.gateway;

import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;

/**
 * The gateways and the entities bound to them, read and written in the thread's transaction.
 */
public interface IEdgeGatewayLocalService {

    GatewayEntity getGatewayById(GatewayId gatewayId);

    /** The gateway the node is bound to, or null. */
    GatewayEntity getGatewayByHostId(int hostId);

    void bindEntity(GatewayId gatewayId, int entityId, EntityType entityType);
}
