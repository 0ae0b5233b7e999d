package com.ca.mimenex.edge.app.base.webservice.contract.node.exportimport;

/**
 * A vSphere entity (as_edge_esx row) as the node services hand it out.
 */
public class EsxEntity {

    private final int id;

    public EsxEntity(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
