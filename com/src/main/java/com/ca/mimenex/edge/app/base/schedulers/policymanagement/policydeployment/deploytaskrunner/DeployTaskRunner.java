package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.deploytaskrunner;

import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentBaseTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan.ITaskDeployment;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.TaskType;

/**
 * Deploys a plan task: each deployment in order, as long as it agrees to start after the result
 * of the one before.
 */
public class DeployTaskRunner extends AbstractDeployTaskRunner {

    @Override
    public void doTask(PolicyDeploymentBaseTask task) {
        PolicyDeploymentTask deployTask = (PolicyDeploymentTask) task;
        boolean result = true;
        TaskType taskType = null;
        for (ITaskDeployment deployment : task.getDeployments()) {
            if (deployment.checkIfStartDeploy(result, taskType)) {
                result = deployment.deployTask(deployTask, deployTask.getDeployContent());
                taskType = deployment.getTaskType();
            }
        }
    }
}
