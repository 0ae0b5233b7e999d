package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement;

/**
 * A resource a plan protects: a node or a container, by id.
 */
public class ProtectedResourceIdentifier {

    private int id;

    private ProtectedResourceType type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ProtectedResourceType getType() {
        return type;
    }

    public void setType(ProtectedResourceType type) {
        this.type = type;
    }
}
