package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified;

import java.io.Serializable;

/**
 * The settings of one assured-recovery test task of a plan.
 */
public class AssuredRecoveryTaskConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;
}
