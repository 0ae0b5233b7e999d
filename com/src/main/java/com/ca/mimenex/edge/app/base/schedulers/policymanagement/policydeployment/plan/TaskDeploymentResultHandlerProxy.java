package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.arcflash.webservice.edge.data.policy.PolicyDeploymentError;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyHostMapDao;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeployStatus;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentBaseTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyUnDeploymentTask;
import com.ca.mimenex.edge.app.base.util.EdgeCMWebServiceMessages;
import com.ca.mimenex.edge.app.base.webservice.IActivityLogService;
import com.ca.mimenex.edge.app.base.webservice.contract.log.ActivityLog;
import com.ca.mimenex.edge.app.base.webservice.contract.log.Severity;
import com.ca.mimenex.edge.app.base.webservice.log.ActivityLogServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.policymanagement.PolicyManagementServiceImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyHostMapDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Records the result of a task on a node: in the plan's host map row and in the activity log.
 */
public class TaskDeploymentResultHandlerProxy {
    private static final Logger logger = Logger.getLogger(TaskDeploymentResultHandlerProxy.class);

    private IEdgePolicyHostMapDao hostMapDao = DaoFactory.getJPADao(EdgePolicyHostMapDaoImpl.class);

    private IActivityLogService activityLogService = new ActivityLogServiceImpl();

    /** The job id of every entry this handler writes. */
    private long jobId = PolicyManagementServiceImpl.getTaskId();

    /**
     * A plan removed without error loses the node's map row; otherwise the row is marked deployed
     * or failed. The activity log is left to writeActivityLogForTaskDeploy.
     */
    public void updateTaskDeployStatusForNode(PolicyDeploymentBaseTask task, List<PolicyDeploymentError> errors, String nodeName,
            String taskUuid, int taskType) {
        logger.info("task " + taskUuid + " (type " + taskType + ") on " + nodeName + ": " + (errors == null ? 0 : errors.size()) + " error(s)");
        boolean failed = DeployUtil.hasError(errors);
        if (task instanceof PolicyUnDeploymentTask && !failed) {
            hostMapDao.deleteByHostIdAndPolicyId(task.getHostId(), task.getPolicyId());
        } else {
            hostMapDao.updateDeployStatus(task.getHostId(), task.getPolicyId(), -1,
                    failed ? PolicyDeployStatus.DeploymentFailed : PolicyDeployStatus.DeployedSuccessfully);
        }
    }

    /** One entry per error or warning, or one information entry when there is none. */
    public void writeActivityLogForTaskDeploy(PolicyDeploymentBaseTask task, List<PolicyDeploymentError> errors, String nodeName) {
        if (errors == null || errors.isEmpty()) {
            String key = task instanceof PolicyUnDeploymentTask ? "planRemovedFromNode" : "planDeployedToNode";
            addLog(task, Severity.Information, EdgeCMWebServiceMessages.getMessage(key, nodeName));
            return;
        }
        for (PolicyDeploymentError error : errors) {
            if (error.getErrorType() == 2) {
                addLog(task, Severity.Warning, EdgeCMWebServiceMessages.getMessage("planDeploymentOnNodeWarning", nodeName, error.getErrorCode()));
            } else {
                addLog(task, Severity.Error, EdgeCMWebServiceMessages.getMessage("planDeploymentOnNodeFailed", nodeName, error.getErrorCode()));
            }
        }
    }

    /**
     * Records a failure to reach the node nodeId (e.g. the proxy the task goes through) as the
     * task's error, in the map row and the activity log.
     */
    public void handleException(String deployOrRemove, PolicyDeploymentBaseTask task, Exception e, int nodeId, String nodeName,
            String taskUuid, int taskType) {
        logger.error(deployOrRemove + " failed on node " + nodeId + " for " + task, e);
        PolicyDeploymentError error = new PolicyDeploymentError();
        error.setNodeName(nodeName);
        error.setErrorCode(e.getMessage());
        error.setErrorType(1);
        List<PolicyDeploymentError> errors = new ArrayList<PolicyDeploymentError>();
        errors.add(error);
        updateTaskDeployStatusForNode(task, errors, nodeName, taskUuid, taskType);
        writeActivityLogForTaskDeploy(task, errors, nodeName);
    }

    private void addLog(PolicyDeploymentBaseTask task, Severity severity, String message) {
        ActivityLog log = new ActivityLog();
        log.setJobId(jobId);
        log.setHostId(task.getHostId());
        log.setSeverity(severity);
        log.setMessage(message);
        log.setTime(new Date());
        activityLogService.addLog(log);
    }
}
