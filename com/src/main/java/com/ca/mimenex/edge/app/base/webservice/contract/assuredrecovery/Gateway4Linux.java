package com.ca.mimenex.edge.app.base.webservice.contract.assuredrecovery;

import java.io.Serializable;
import java.util.List;

/**
 * The gateway VM that connects a Linux assured-recovery test VM's network with the Linux backup
 * server.
 */
public class Gateway4Linux implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<VirtualNetworkInfo4Linux> networkList;

    public List<VirtualNetworkInfo4Linux> getNetworkList() {
        return networkList;
    }
}
