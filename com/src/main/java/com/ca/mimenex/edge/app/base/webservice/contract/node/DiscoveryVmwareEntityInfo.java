package com.ca.mimenex.edge.app.base.webservice.contract.node;

/**
 * A discovered vSphere VM to save; the save sets the id of its vSphere entity.
 */
public class DiscoveryVmwareEntityInfo {

    private DiscoveryVirtualMachineInfo vmInfo;

    private int esxId;

    public DiscoveryVirtualMachineInfo getVMInfo() {
        return vmInfo;
    }

    public void setVMInfo(DiscoveryVirtualMachineInfo vmInfo) {
        this.vmInfo = vmInfo;
    }

    public int getEsxId() {
        return esxId;
    }

    public void setEsxId(int esxId) {
        this.esxId = esxId;
    }
}
