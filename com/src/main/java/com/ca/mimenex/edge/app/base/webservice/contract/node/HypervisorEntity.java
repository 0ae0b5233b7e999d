package com.ca.mimenex.edge.app.base.webservice.contract.node;

/**
 * The hypervisor server a virtual machine runs on.
 */
public class HypervisorEntity {

    private String serverName;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
