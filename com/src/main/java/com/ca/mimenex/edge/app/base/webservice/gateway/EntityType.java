package com.ca.mimenex.edge.app.base.webservice.gateway;

/**
 * What an entity bound to a gateway is, stored in as_edge_gateway_entity_map.entityType.
 */
public enum EntityType {
    Node(1), VSphereEntity(2);

    private final int value;

    EntityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
