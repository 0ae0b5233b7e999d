package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified;

import java.io.Serializable;

/**
 * The settings of a plan's conversion of recovery points to standby virtual machines.
 */
public class ConversionConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;
}
