package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified;

import java.io.Serializable;

/**
 * The settings of a plan's task that replicates sessions in from a remote recovery point server.
 */
public class MspServerReplicationSettings implements Serializable {

    private static final long serialVersionUID = 1L;
}
