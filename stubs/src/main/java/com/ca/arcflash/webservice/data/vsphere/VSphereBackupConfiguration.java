package com.ca.arcflash.webservice.data.vsphere;

import java.io.Serializable;

/**
 * The agent's settings for backing up virtual machines through a vSphere proxy.
 */
public class VSphereBackupConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Where the plan backs the VMs up. */
    private String destination;

    /** Whether the destination is a recovery point server or an agent destination, not a share. */
    private boolean d2dOrRPSDestType;

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public boolean isD2dOrRPSDestType() {
        return d2dOrRPSDestType;
    }

    public void setD2dOrRPSDestType(boolean d2dOrRPSDestType) {
        this.d2dOrRPSDestType = d2dOrRPSDestType;
    }

    private VSphereProxy vSphereProxy;

    private String planTaskUUID;

    public VSphereProxy getvSphereProxy() {
        return vSphereProxy;
    }

    public void setvSphereProxy(VSphereProxy vSphereProxy) {
        this.vSphereProxy = vSphereProxy;
    }

    public String getPlanTaskUUID() {
        return planTaskUUID;
    }

    public void setPlanTaskUUID(String planTaskUUID) {
        this.planTaskUUID = planTaskUUID;
    }
}
