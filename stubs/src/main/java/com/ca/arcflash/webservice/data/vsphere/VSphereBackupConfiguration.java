package com.ca.arcflash.webservice.data.vsphere;

import java.io.Serializable;

/**
 * The agent's settings for backing up virtual machines through a vSphere proxy.
 */
public class VSphereBackupConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    // ---- vSphere auto-protection deployment (J12) ----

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
