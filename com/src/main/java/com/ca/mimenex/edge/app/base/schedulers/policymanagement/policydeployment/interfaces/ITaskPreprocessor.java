package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.interfaces;

import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentBaseTask;

import java.util.List;

/**
 * Looks over a whole batch of tasks before any runs; it may change or drop tasks.
 */
public interface ITaskPreprocessor {

    void process(List<PolicyDeploymentBaseTask> taskList);
}
