package com.ca.mimenex.edge.app.base.webservice.contract.node;

/**
 * A VM under a vSphere container: its node and instance UUID.
 */
public class EdgeEsxVmInfo {

    private int hostId;

    private String vmInstanceUuid;

    public EdgeEsxVmInfo(int hostId, String vmInstanceUuid) {
        this.hostId = hostId;
        this.vmInstanceUuid = vmInstanceUuid;
    }

    public int getHostId() {
        return hostId;
    }

    public String getVmInstanceUuid() {
        return vmInstanceUuid;
    }
}
