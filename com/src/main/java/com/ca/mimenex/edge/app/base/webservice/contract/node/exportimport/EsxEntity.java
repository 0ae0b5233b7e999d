package com.ca.mimenex.edge.app.base.webservice.contract.node.exportimport;

/**
 * A vSphere entity (as_edge_esx row) with the gateway it is reached through.
 */
public class EsxEntity {

    private int id;

    private int gatewayId;

    public EsxEntity(int id, int gatewayId) {
        this.id = id;
        this.gatewayId = gatewayId;
    }

    public int getId() {
        return id;
    }

    /** The gateway's record id, 0 when the entity is bound to none. */
    public int getGatewayId() {
        return gatewayId;
    }
}
