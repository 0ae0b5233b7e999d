package com.ca.mimenex.linuximaging.webservice.data.restore;

/**
 * A network a VM is connected to (outside code: only the members the console uses).
 */
public class VirtualNetworkInfo {

    private boolean dhcp;

    private String vmNetwork;

    private String ipAddress;

    private String netmask;

    private String gateway;

    private boolean connectedToLinuxBackupServer;

    private boolean keepSourceSetting;

    public void setDHCP(boolean dhcp) {
        this.dhcp = dhcp;
    }

    public void setVmNetwork(String vmNetwork) {
        this.vmNetwork = vmNetwork;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setConnectedToLinuxBackupServer(boolean connectedToLinuxBackupServer) {
        this.connectedToLinuxBackupServer = connectedToLinuxBackupServer;
    }

    public void setKeepSourceSetting(boolean keepSourceSetting) {
        this.keepSourceSetting = keepSourceSetting;
    }
}
