package com.ca.mimenex.linuximaging.webservice.data.restore;

import java.util.List;

/**
 * The gateway VM that connects a test VM's network with the Linux server (outside code: only
 * the members the console uses).
 */
public class Gateway {

    private List<VirtualNetworkInfo> networkList;

    public List<VirtualNetworkInfo> getNetworkList() {
        return networkList;
    }

    public void setNetworkList(List<VirtualNetworkInfo> networkList) {
        this.networkList = networkList;
    }
}
