/*
 * Carries the plan that a deploy task pushes. DeployTaskRunner reads it back through
 * getDeployContent and hands it to each deployment's deployTask.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment;

import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

/**
 * A task that deploys a plan to its target.
 */
public class PolicyDeploymentTask extends PolicyDeploymentBaseTask {

    private UnifiedPolicy deployContent;

    public UnifiedPolicy getDeployContent() {
        return deployContent;
    }

    public void setDeployContent(UnifiedPolicy deployContent) {
        this.deployContent = deployContent;
    }
}
