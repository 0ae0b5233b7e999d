/*
 * Embedded primary key of a gateway row, wrapping its record id. equals and hashCode both use only
 * recordId, so they stay consistent.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.gateway;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class GatewayId implements Serializable {

    private static final long serialVersionUID = 1L;

    private int recordId;

    /**
     * No-argument constructor for JPA; it leaves recordId at 0, which isValid treats as no
     * gateway.
     */
    public GatewayId() {
    }

    public GatewayId(int recordId) {
        this.recordId = recordId;
    }

    public int getRecordId() {
        return recordId;
    }

    /** Whether it names a gateway (record ids start at 1). */
    public boolean isValid() {
        return recordId > 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GatewayId && ((GatewayId) o).recordId == recordId;
    }

    @Override
    public int hashCode() {
        return recordId;
    }
}
