package com.ca.arcflash.instantvm;

import java.io.Serializable;

/**
 * The hypervisor a test VM runs on.
 */
public class HypervisorInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String serverName;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
