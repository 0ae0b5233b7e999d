package com.ca.arcflash.webservice.data.vsphere;

import com.ca.arcflash.instantvm.HypervisorType;

import java.util.List;

/**
 * A change the agent reports in an auto-protected VM group (outside code: only the members the
 * console uses).
 */
public class HypervisorEntityChangeInfo {

    public enum ChangeStatus {
        DELETE_GROUP, DELETE_VM, ADD_VM, EXCLUDE_VM
    }

    private ChangeStatus changeStatus;

    private HypervisorType hypervisorType;

    private String vmGroupUuid;

    private List<VMInfo> vmInfos;

    public HypervisorEntityChangeInfo(ChangeStatus changeStatus, HypervisorType hypervisorType, String vmGroupUuid, List<VMInfo> vmInfos) {
        this.changeStatus = changeStatus;
        this.hypervisorType = hypervisorType;
        this.vmGroupUuid = vmGroupUuid;
        this.vmInfos = vmInfos;
    }

    public ChangeStatus getChangeStatus() {
        return changeStatus;
    }

    public HypervisorType getHypervisorType() {
        return hypervisorType;
    }

    public String getVmGroupUuid() {
        return vmGroupUuid;
    }

    public List<VMInfo> getVmInfos() {
        return vmInfos;
    }

    @Override
    public String toString() {
        return changeStatus + " " + hypervisorType + " group " + vmGroupUuid + ", VMs: " + (vmInfos == null ? 0 : vmInfos.size());
    }
}
