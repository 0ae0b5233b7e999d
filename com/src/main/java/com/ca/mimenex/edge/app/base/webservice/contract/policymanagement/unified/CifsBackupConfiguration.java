package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified;

import java.io.Serializable;

/**
 * The settings of a plan's backup of CIFS shares.
 */
public class CifsBackupConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;
}
