package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.arcflash.webservice.edge.data.policy.PolicyDeploymentError;

import java.util.List;

/**
 * Helpers on deployment results.
 */
public class DeployUtil {

    /** Whether any of the errors is more than a warning (error type 2). */
    public static boolean hasError(List<PolicyDeploymentError> errors) {
        if (errors != null) {
            for (PolicyDeploymentError error : errors) {
                if (error.getErrorType() != 2) {
                    return true;
                }
            }
        }
        return false;
    }
}
