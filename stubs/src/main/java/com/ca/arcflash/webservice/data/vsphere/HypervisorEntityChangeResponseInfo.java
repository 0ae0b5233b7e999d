package com.ca.arcflash.webservice.data.vsphere;

import com.ca.arcflash.instantvm.HypervisorType;

/**
 * The console's answer to one entity change it could not apply (outside code: only the members
 * the console uses).
 */
public class HypervisorEntityChangeResponseInfo {

    public enum ChangeResponseStatus {
        NOT_FIND_CONTAINER, NOT_FIND_HYPERVISOR_SERVER, POLICY_NOT_PROTECTED_CONTAINER, POLICY_NOT_PROTECTED_ANY_CONTAINER,
        NULL_PARAMS, NOT_FIND_VM, INVALID_VM_MORID_PATH
    }

    private String vmGroupUuid;

    private String vmInstanceUuid;

    private ChangeResponseStatus status;

    private HypervisorType hypervisorType;

    public HypervisorEntityChangeResponseInfo(ChangeResponseStatus status) {
        this.status = status;
    }

    public HypervisorEntityChangeResponseInfo(String vmGroupUuid, String vmInstanceUuid, ChangeResponseStatus status, HypervisorType hypervisorType) {
        this.vmGroupUuid = vmGroupUuid;
        this.vmInstanceUuid = vmInstanceUuid;
        this.status = status;
        this.hypervisorType = hypervisorType;
    }

    public String getVmGroupUuid() {
        return vmGroupUuid;
    }

    public String getVmInstanceUuid() {
        return vmInstanceUuid;
    }

    public ChangeResponseStatus getStatus() {
        return status;
    }

    public HypervisorType getHypervisorType() {
        return hypervisorType;
    }

    @Override
    public String toString() {
        return status + " group " + vmGroupUuid + " VM " + vmInstanceUuid;
    }
}
