package com.ca.mimenex.linuximaging.webservice.data.restore;

import java.util.List;

/**
 * The settings of a restored VM (outside code: only the members the console uses).
 */
public class VirtualMachineSetting {

    private String dsName;

    private long timeOut;

    private long runScriptReadyToUseTimeout;

    private List<VirtualNetworkInfo> networkList;

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public void setRunScriptReadyToUseTimeout(long runScriptReadyToUseTimeout) {
        this.runScriptReadyToUseTimeout = runScriptReadyToUseTimeout;
    }

    public List<VirtualNetworkInfo> getNetworkList() {
        return networkList;
    }

    public void setNetworkList(List<VirtualNetworkInfo> networkList) {
        this.networkList = networkList;
    }
}
