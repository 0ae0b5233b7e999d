package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified;

import java.io.Serializable;

/**
 * The settings of a plan's backup of Linux nodes.
 */
public class LinuxBackupSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Where the plan backs the Linux nodes up. */
    private String destination;

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }
}
