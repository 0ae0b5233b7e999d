/*
 * Plain mutable bean of a node's id, host name and two UUIDs. Nothing is checked, so an unset id
 * stays 0 and unset strings stay null.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.node;

/**
 * A node as the services hand it out.
 */
public class Node {

    private int id;

    private String hostname;

    private String d2DUUID;

    private String vmInstanceUUID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getD2DUUID() {
        return d2DUUID;
    }

    public void setD2DUUID(String d2DUUID) {
        this.d2DUUID = d2DUUID;
    }

    public String getVmInstanceUUID() {
        return vmInstanceUUID;
    }

    public void setVmInstanceUUID(String vmInstanceUUID) {
        this.vmInstanceUUID = vmInstanceUUID;
    }
}
