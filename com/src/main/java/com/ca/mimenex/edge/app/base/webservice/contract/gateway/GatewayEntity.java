package com.ca.mimenex.edge.app.base.webservice.contract.gateway;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A gateway through which the console reaches the nodes bound to it.
 */
@Entity
@Table(name = "as_edge_gateway")
public class GatewayEntity {

    @EmbeddedId
    private GatewayId id;

    private String uuid;

    public GatewayId getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }
}
