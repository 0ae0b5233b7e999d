package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified;

import java.io.Serializable;

/**
 * The settings of a plan's backup of Office 365 mailboxes.
 */
public class Office365BackupConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;
}
