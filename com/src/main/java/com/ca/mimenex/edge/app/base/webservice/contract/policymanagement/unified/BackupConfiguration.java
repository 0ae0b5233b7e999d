package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified;

import java.io.Serializable;

/**
 * The settings of a plan's agent backup of Windows nodes.
 */
public class BackupConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Whether the destination is a recovery point server or an agent destination, not a share. */
    private boolean d2dOrRPSDestType;

    public boolean isD2dOrRPSDestType() {
        return d2dOrRPSDestType;
    }

    public void setD2dOrRPSDestType(boolean d2dOrRPSDestType) {
        this.d2dOrRPSDestType = d2dOrRPSDestType;
    }
}
