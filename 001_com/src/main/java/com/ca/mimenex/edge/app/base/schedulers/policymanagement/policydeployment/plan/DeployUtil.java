package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.arcflash.webservice.edge.data.policy.PolicyDeploymentError;

import java.util.List;

/**
 * Helpers on deployment results.
 */
public class DeployUtil {

    public static boolean hasError(List<PolicyDeploymentError> errors) {
        return errors != null && !errors.isEmpty();
    }
}
