package com.ca.mimenex.edge.app.base.webservice.contract.assuredrecovery;

import java.io.Serializable;

/**
 * A network of the gateway VM of a Linux assured-recovery test: DHCP, or a static address.
 */
public class VirtualNetworkInfo4Linux implements Serializable {

    private static final long serialVersionUID = 1L;

    private String vmNetwork;

    private boolean dhcp;

    private String ipAddress;

    private String netmask;

    private String gateway;

    public String getVmNetwork() {
        return vmNetwork;
    }

    public boolean isDHCP() {
        return dhcp;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getNetmask() {
        return netmask;
    }

    public String getGateway() {
        return gateway;
    }
}
