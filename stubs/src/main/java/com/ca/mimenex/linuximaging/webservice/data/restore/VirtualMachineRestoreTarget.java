package com.ca.mimenex.linuximaging.webservice.data.restore;

/**
 * Where and how a session is brought up as a VM (outside code: only the members the console uses).
 */
public class VirtualMachineRestoreTarget {

    private VirtualizationServer serverInfo;

    private Gateway gateway;

    private VirtualMachineSetting vmSetting;

    private boolean instant;

    public void setServerInfo(VirtualizationServer serverInfo) {
        this.serverInfo = serverInfo;
    }

    public void setGateway(Gateway gateway) {
        this.gateway = gateway;
    }

    public void setVmSetting(VirtualMachineSetting vmSetting) {
        this.vmSetting = vmSetting;
    }

    public void setInstant(boolean instant) {
        this.instant = instant;
    }
}
