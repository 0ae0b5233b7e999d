package com.ca.arcflash.webservice.data.vsphere;

import java.io.Serializable;

/**
 * The agent's settings for backing up virtual machines through a vSphere proxy.
 */
public class VSphereBackupConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;
}
