package com.ca.arcflash.instantvm;

import java.io.Serializable;

/**
 * The network a test VM joins: ip setting type 0 is DHCP, others keep the source settings.
 */
public class ArNetworkInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean connectToNetwork;

    private long ipSettingType;

    private String virtualNetworkName;

    public boolean isConnectToNetwork() {
        return connectToNetwork;
    }

    public long getIpSettingType() {
        return ipSettingType;
    }

    public String getVirtualNetworkName() {
        return virtualNetworkName;
    }
}
