package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified;

import java.io.Serializable;

/**
 * The settings of a plan's agent backup of Windows nodes.
 */
public class BackupConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;
}
