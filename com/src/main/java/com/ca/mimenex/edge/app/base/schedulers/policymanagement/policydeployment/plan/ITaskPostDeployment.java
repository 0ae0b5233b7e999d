package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyUnDeploymentTask;

/**
 * What is done with a task's node once its plan is removed (deploy flag 4).
 */
public interface ITaskPostDeployment {

    void unRegisterNode(PolicyUnDeploymentTask task);

    void removeNode(PolicyUnDeploymentTask task);
}
