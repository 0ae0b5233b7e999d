package com.ca.arcflash.webservice.data.vsphere;

/**
 * A VM of a vSphere group as the agent reports it (outside code: only the members the console
 * uses). The mor ID path holds the managed-object IDs from the server down, split by backslashes.
 */
public class VMInfo {

    private String vmInstanceUUID;

    private String vmMorIDPath;

    private String vmName;

    private String vmUUID;

    private boolean powerState;

    private String vmHostName;

    private String vmEsxHost;

    private int cpuSocketCount;

    private boolean essentialLicense;

    private String vmVMX;

    private String vmGuestOS;

    private String vmIP;

    private int connectionState;

    private boolean managedByVCloud;

    public String getVmInstanceUUID() {
        return vmInstanceUUID;
    }

    public void setVmInstanceUUID(String vmInstanceUUID) {
        this.vmInstanceUUID = vmInstanceUUID;
    }

    public String getVmMorIDPath() {
        return vmMorIDPath;
    }

    public void setVmMorIDPath(String vmMorIDPath) {
        this.vmMorIDPath = vmMorIDPath;
    }

    public String getVmName() {
        return vmName;
    }

    public void setVmName(String vmName) {
        this.vmName = vmName;
    }

    public String getVmUUID() {
        return vmUUID;
    }

    public boolean isPowerState() {
        return powerState;
    }

    public void setPowerState(boolean powerState) {
        this.powerState = powerState;
    }

    public String getVmHostName() {
        return vmHostName;
    }

    public void setVmHostName(String vmHostName) {
        this.vmHostName = vmHostName;
    }

    public String getVmEsxHost() {
        return vmEsxHost;
    }

    public void setVmEsxHost(String vmEsxHost) {
        this.vmEsxHost = vmEsxHost;
    }

    public int getCpuSocketCount() {
        return cpuSocketCount;
    }

    public boolean isEssentialLicense() {
        return essentialLicense;
    }

    public String getVmVMX() {
        return vmVMX;
    }

    public String getVmGuestOS() {
        return vmGuestOS;
    }

    public void setVmGuestOS(String vmGuestOS) {
        this.vmGuestOS = vmGuestOS;
    }

    public String getVmIP() {
        return vmIP;
    }

    public void setVmIP(String vmIP) {
        this.vmIP = vmIP;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isManagedByVCloud() {
        return managedByVCloud;
    }

    public void setManagedByVCloud(boolean managedByVCloud) {
        this.managedByVCloud = managedByVCloud;
    }
}
