package com.ca.arcflash.instantvm;

import java.io.Serializable;

/**
 * The test VM of an assured-recovery test (outside code: only the members the console uses).
 */
public class VMInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArNetworkInfo arNetworkInfo;

    public ArNetworkInfo getArNetworkInfo() {
        return arNetworkInfo;
    }
}
