/*
 * Mutable bean for one discovered vSphere VM; it is filled through its setters, and
 * DiscoveryVmwareEntityInfo wraps it for saving. Nothing here validates or converts a value, so
 * nulls, zeros and false pass through exactly as set.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.node;

/**
 * A discovered vSphere VM as the console saves it.
 */
public class DiscoveryVirtualMachineInfo {

    private String vmName;

    /**
     * A separate field from vmInstanceUuid. EdgeEsxVmInfo pairs a node with the instance UUID, not
     * with this one.
     */
    private String vmUuid;

    private String vmHostName;

    private String vmInstanceUuid;

    private String vmEsxHost;

    private int vmEsxSocketCount;

    private boolean vmEsxEssential;

    private String vmXPath;

    private String vmGuestOS;

    private String vmIP;

    /**
     * The setter is named setbRunning after the field as it stands. Bean-based mapping therefore
     * sees the property as bRunning, and renaming either one changes that property name.
     */
    private boolean bRunning;

    /**
     * Set independently of vmGuestOS; nothing in this class derives one from the other.
     * Utils.isWindowsOs is what tests an OS description for the word windows.
     */
    private boolean windowsOS;

    private int vmConnectionState;

    private boolean managedByVCloud;

    public String getVmName() {
        return vmName;
    }

    public void setVmName(String vmName) {
        this.vmName = vmName;
    }

    public void setVmUuid(String vmUuid) {
        this.vmUuid = vmUuid;
    }

    public String getVmHostName() {
        return vmHostName;
    }

    public void setVmHostName(String vmHostName) {
        this.vmHostName = vmHostName;
    }

    public String getVmInstanceUuid() {
        return vmInstanceUuid;
    }

    public void setVmInstanceUuid(String vmInstanceUuid) {
        this.vmInstanceUuid = vmInstanceUuid;
    }

    public String getVmEsxHost() {
        return vmEsxHost;
    }

    public void setVmEsxHost(String vmEsxHost) {
        this.vmEsxHost = vmEsxHost;
    }

    public void setVmEsxSocketCount(int vmEsxSocketCount) {
        this.vmEsxSocketCount = vmEsxSocketCount;
    }

    public void setVmEsxEssential(boolean vmEsxEssential) {
        this.vmEsxEssential = vmEsxEssential;
    }

    public String getVmXPath() {
        return vmXPath;
    }

    public void setVmXPath(String vmXPath) {
        this.vmXPath = vmXPath;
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

    public void setbRunning(boolean bRunning) {
        this.bRunning = bRunning;
    }

    public void setWindowsOS(boolean windowsOS) {
        this.windowsOS = windowsOS;
    }

    public void setVmConnectionState(int vmConnectionState) {
        this.vmConnectionState = vmConnectionState;
    }

    public void setManagedByVCloud(boolean managedByVCloud) {
        this.managedByVCloud = managedByVCloud;
    }
}
