package com.ca.arcflash.webservice.data.vsphere;

import java.io.Serializable;

/**
 * The node that backs up a plan's virtual machines: its console host id and name.
 */
public class VSphereProxy implements Serializable {

    private static final long serialVersionUID = 1L;

    private int vSphereProxyHostID;

    private String vSphereProxyName;

    public int getVSphereProxyHostID() {
        return vSphereProxyHostID;
    }

    public void setVSphereProxyHostID(int vSphereProxyHostID) {
        this.vSphereProxyHostID = vSphereProxyHostID;
    }

    public String getVSphereProxyName() {
        return vSphereProxyName;
    }

    public void setVSphereProxyName(String vSphereProxyName) {
        this.vSphereProxyName = vSphereProxyName;
    }
}
