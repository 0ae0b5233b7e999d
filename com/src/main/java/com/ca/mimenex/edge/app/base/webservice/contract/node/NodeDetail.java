package com.ca.mimenex.edge.app.base.webservice.contract.node;

/**
 * The details of a node as the services hand them out.
 */
public class NodeDetail {

    private String d2DUUID;

    public String getD2DUUID() {
        return d2DUUID;
    }

    public void setD2DUUID(String d2DUUID) {
        this.d2DUUID = d2DUUID;
    }
}
