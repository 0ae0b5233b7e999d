/*
 * Abstract plan step in which both deploy and removal come down to checking the task's node and
 * recording the outcome. Both entry points first store the plan's uuid in taskUUID. recordForNode
 * then looks the node up, adds a NodeNotFound error when it is missing, and passes the errors to
 * the result handler for the status and the activity log. The subclass supplies the setter that
 * writes the typed content into a plan.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.arcflash.webservice.edge.data.policy.PolicyDeploymentError;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentBaseTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyUnDeploymentTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.interfaces.ITaskPreprocessor;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.TaskType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * A plan task carried to the task's node: the node must be one the console knows, and the result
 * is recorded for it through the result handler.
 */
public abstract class BackupTaskDeployment<T> extends DefaultTaskDeployment implements ITaskDeployment, ITaskContentHandler<T>, ITaskPreprocessor {

    /**
     * Set by every deployTask or removeTask call, so it holds the uuid of the last plan handled.
     * It is null before the first call.
     */
    protected String taskUUID;

    protected TaskDeploymentResultHandlerProxy deployResultHandler = new TaskDeploymentResultHandlerProxy();

    private T taskContent;

    /**
     * Supplied by the subclass. updatePolicyWithTaskContent uses it to put content of type T into
     * a plan.
     */
    private final BiConsumer<UnifiedPolicy, T> contentSetter;

    protected BackupTaskDeployment(T taskContent, BiConsumer<UnifiedPolicy, T> contentSetter) {
        this.taskContent = taskContent;
        this.contentSetter = contentSetter;
    }

    @Override
    public boolean deployTask(PolicyDeploymentTask task, UnifiedPolicy plan) {
        taskUUID = plan.getUuid();
        return recordForNode(task);
    }

    @Override
    public boolean removeTask(PolicyUnDeploymentTask task) {
        taskUUID = task.getUnDeployContent().getUuid();
        return recordForNode(task);
    }

    private boolean recordForNode(PolicyDeploymentBaseTask task) {
        List<PolicyDeploymentError> errors = new ArrayList<PolicyDeploymentError>();
        EdgeHost node = hostDao.findById(task.getHostId());
        // An unknown host id is reported by the id as text; for example, host 17 is named "17".
        String nodeName = node == null ? String.valueOf(task.getHostId()) : node.getRhostname();
        if (node == null) {
            PolicyDeploymentError error = new PolicyDeploymentError();
            error.setNodeName(nodeName);
            error.setErrorCode("NodeNotFound");
            errors.add(error);
        }
        // The status and the activity log are written whether or not the node exists. The task
        // type's ordinal is passed along with the status.
        deployResultHandler.updateTaskDeployStatusForNode(task, errors, nodeName, taskUUID, getTaskType().ordinal());
        deployResultHandler.writeActivityLogForTaskDeploy(task, errors, nodeName);
        // True unless DeployUtil finds an error. In this class the only possible error is the
        // NodeNotFound entry.
        return !DeployUtil.hasError(errors);
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.BackUP;
    }

    @Override
    public String getUniqueKey() {
        // There is no separator between the two parts: ordinal n and uuid u give "TaskType:
        // nTaskUuid: u".
        return "TaskType: " + getTaskType().ordinal() + "TaskUuid: " + taskUUID;
    }

    @Override
    public String getTaskUUID() {
        return taskUUID;
    }

    /** Runs only after the deployment before it succeeded. */
    @Override
    public boolean checkIfStartDeploy(boolean previousTaskDeployResult, TaskType previousTaskType) {
        return previousTaskDeployResult;
    }

    @Override
    public T getTaskContent() {
        return taskContent;
    }

    @Override
    public void setTaskContent(T taskContent) {
        this.taskContent = taskContent;
    }

    @Override
    public UnifiedPolicy updatePolicyWithTaskContent(UnifiedPolicy policy, T content) {
        // Changes the given plan in place and returns that same object.
        contentSetter.accept(policy, content);
        return policy;
    }

    /** Node tasks go as they are: nothing to merge or drop. */
    @Override
    public void process(List<PolicyDeploymentBaseTask> taskList) {
    }
}
