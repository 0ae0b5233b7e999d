/*
 * Undeploys a plan. doTask sends only the remove reason to removePolicy. Depending on bits in the
 * task's deploy flags, removePolicy first deletes the plan's settings and its stored row, then
 * asks each of the task's deployments to remove its task, and last unregisters and removes the
 * node through a handler chosen from the plan content. Activity log entries use a job id captured
 * when the runner is built and go through a log service created on first use.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.deploytaskrunner;

import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyDao;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentBaseTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyUnDeploymentTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan.ITaskDeployment;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan.ITaskPostDeployment;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan.RpsSettingTaskDeployment;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan.TaskDeploymentFactory;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.util.EdgeCMWebServiceMessages;
import com.ca.mimenex.edge.app.base.webservice.IActivityLogService;
import com.ca.mimenex.edge.app.base.webservice.asbuintegration.ASBUDestinationManager;
import com.ca.mimenex.edge.app.base.webservice.contract.log.LogAddEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.log.Severity;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.PlanStatus;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.ca.mimenex.edge.app.base.webservice.log.ActivityLogServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.policymanagement.PolicyManagementServiceImpl;

import java.util.List;

import org.apache.log4j.Logger;

public class UndeployTaskRunner extends AbstractDeployTaskRunner {
	private static Logger logger = Logger.getLogger(UndeployTaskRunner.class);
	
	/**
	 * Shared by every instance and obtained once, when the class is initialised.
	 */
	private static IEdgePolicyDao policyDao = DaoFactory.getDao(IEdgePolicyDao.class);
	
    /**
     * Stays null until the first activity log write, when getActivityLogService creates it.
     */
    private IActivityLogService activityLogService = null;
    
	/**
	 * Read once at construction, so every entry this runner logs carries the same job id even if
	 * the service's task id changes later.
	 */
	private long edgeTaskId = PolicyManagementServiceImpl.getTaskId();
	
    public UndeployTaskRunner() {
    }
    
	@Override
	public void doTask(PolicyDeploymentBaseTask task) {
		// Any other deploy reason matches no case, so the call returns without doing anything.
		switch(task.getDeployReason()) {
			// deploy reason 2: remove the plan
			case PolicyManagementServiceImpl.DEPLOY_REASON_REMOVE:
				// The cast assumes remove-reason tasks are PolicyUnDeploymentTask instances; any
				// other subtype throws ClassCastException here.
				removePolicy((PolicyUnDeploymentTask)task);
				break;
		}
	}
	
	protected void removePolicy(PolicyUnDeploymentTask task)  {
		logger.info("UnDeployTaskRunner.removePolicy - Enter, " + task);
		
		UnifiedPolicy undeployContent = task.getUnDeployContent();
		// Bit 0x10 deletes the plan before the per-task removal runs. deletePlan catches
		// EdgeServiceFault itself, so the log call below is reached only when the plan was deleted.
		if(isDelete(task)) {
			if (deletePlan(task, undeployContent)) {
				String msgid = "deletePlanSuccessful";
				String msg = EdgeCMWebServiceMessages.getMessage(msgid, new Object[] {undeployContent.getName()});
				// Logged at Information severity with target host id 0; a failure to log is
				// swallowed inside writePlanActivityLog.
				writePlanActivityLog(Severity.Information, 0 , msg);
			}
		}
		List<ITaskDeployment> deployments = task.getDeployments();
		// Runs whether or not the plan deletion above succeeded, and stops at the first deployment
		// whose removeTask returns false: with three deployments and the second failing, the third
		// is never asked.
		for(int i = 0; i < deployments.size(); i++) {
			if(!deployments.get(i).removeTask(task))
				break;
		}
		
		// flag 4: also unregister and remove the node
		if((task.getDeployFlags() & 4) != 0) {
			// The handler is picked from the plan's backup configuration. It runs even when the
			// removal loop stopped early, and unregisterNode is called before removeNode.
			ITaskPostDeployment postDeploymentHandler = TaskDeploymentFactory.createPostDeploymentHandler(undeployContent);
			if (postDeploymentHandler != null) {
				postDeploymentHandler.unRegisterNode(task);
				postDeploymentHandler.removeNode(task);
			}
		}
		
		logger.info("UnDeployTaskRunner.removePolicy - Leave, " + task);
	}
	
	private boolean isDelete(PolicyUnDeploymentTask task) {
		// Tests bit 0x10 only: flags 0x14 and 0x10 both give true, 0x04 gives false.
		return (task.getDeployFlags() & 0x10) != 0;
	}
	
	/**
	 * Runs in this order: RPS settings, ASBU settings, D2D role, then the policy row last. An
	 * EdgeServiceFault at any step skips the rest, keeps the row, marks it DeleteFailed and returns
	 * false. Other exceptions propagate.
	 */
	private boolean deletePlan(PolicyUnDeploymentTask task, UnifiedPolicy plan) {
		RpsSettingTaskDeployment rpsPolicyTaskDeployment = new RpsSettingTaskDeployment();
		try {
			rpsPolicyTaskDeployment.deleteRpsPolicySettings(plan);

			// delete asbu task
			ASBUDestinationManager.getInstance().deleteASBUSettings(plan);

			PolicyManagementServiceImpl.getInstance().deleteD2DRoleByPolicyId(task.getPolicyId());
			
			policyDao.as_edge_policy_remove(task.getPolicyId());
			logger.info("delete plan: policyId = " + task.getPolicyId());
			return true;
		} catch (EdgeServiceFault e) {
			policyDao.as_edge_policy_updateStatus(task.getPolicyId(), PlanStatus.DeleteFailed);
			return false;
		}
	}
	
	/**
	 * Static and synchronized on the class, so concurrent callers get the overall status one at a
	 * time; it only delegates to the policy management service.
	 */
	public static synchronized int getOverallDeployStatus(int policyId) {
		return PolicyManagementServiceImpl.getInstance().getOverallDeployStatus(policyId);
	}
	
	/**
	 * Any exception while building or adding the entry is caught and sent to the error log, so a
	 * logging failure never aborts the removal.
	 */
	private void writePlanActivityLog(Severity severity, int nodeid, String message) {
		try {
			LogAddEntity log = new LogAddEntity();
			log.setJobId(this.edgeTaskId);
			log.setTargetHostId(nodeid);
			log.setSeverity(severity);
			log.setMessage(message);
				
			getActivityLogService().addUnifiedLog(log);
		} catch(Exception e) {
			logger.error("writePlanActivityLog(): Error writting activity log. (Node id: '" + nodeid + "', Message: '" + message + "')", e);
		}
	}
	
	private IActivityLogService getActivityLogService() {
		if (activityLogService == null) {
			activityLogService = new ActivityLogServiceImpl();
		}
		return activityLogService;
	}
}
