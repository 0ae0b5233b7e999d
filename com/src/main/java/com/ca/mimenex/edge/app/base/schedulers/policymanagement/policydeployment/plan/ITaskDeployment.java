package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyUnDeploymentTask;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.TaskType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

/**
 * Carries one task of a plan to, or takes it off, a task's target.
 */
public interface ITaskDeployment {

    /** True when the task's part of the plan is in place. */
    boolean deployTask(PolicyDeploymentTask task, UnifiedPolicy plan);

    /** True when the task's part of the plan is gone. */
    boolean removeTask(PolicyUnDeploymentTask task);

    TaskType getTaskType();

    /** Tasks with the same key may be merged into one. */
    String getUniqueKey();

    String getTaskUUID();

    /** Whether to deploy after the deployment before it in the task ended with the given result. */
    boolean checkIfStartDeploy(boolean previousTaskDeployResult, TaskType previousTaskType);
}
