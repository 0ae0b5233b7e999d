package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment;

import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

/**
 * A task that removes a plan from its target (deploy reason 2).
 */
public class PolicyUnDeploymentTask extends PolicyDeploymentBaseTask {

    private UnifiedPolicy unDeployContent;

    public UnifiedPolicy getUnDeployContent() {
        return unDeployContent;
    }

    public void setUnDeployContent(UnifiedPolicy unDeployContent) {
        this.unDeployContent = unDeployContent;
    }
}
