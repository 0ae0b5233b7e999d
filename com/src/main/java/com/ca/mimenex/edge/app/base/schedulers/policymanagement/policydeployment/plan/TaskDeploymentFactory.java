/*
 * Builds the handler objects that deploy, save or preprocess a plan. The plan-based methods check
 * which configuration the plan carries, in a fixed priority: vSphere backup, then Linux, Office
 * 365, CIFS and D2D backup, and only the first non-null one counts. Conversion and assured
 * recovery settings can add handlers on top of the backup handler. createTaskPreprocessors instead
 * reads content flag bits from a list of deployment tasks. Every method is static, keeps no state
 * and builds new objects on each call.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentBaseTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.interfaces.ITaskPreprocessor;
import com.ca.mimenex.edge.app.base.webservice.contract.common.Utils;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.AssuredRecoveryTaskConfiguration;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.PlanTaskType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

import java.util.ArrayList;
import java.util.List;

public class TaskDeploymentFactory {
	/**
	 * Example: a plan with a vSphere configuration, non-empty protected container resources, a
	 * conversion configuration and two assured recovery settings yields four entries: the
	 * auto-protection vSphere handler, the VSB handler and two assured recovery handlers. A plan
	 * with none of these configurations yields an empty list.
	 */
	public static List<ITaskDeployment> create(UnifiedPolicy plan) {
		List<ITaskDeployment> deployments = new ArrayList<ITaskDeployment>();
		if (plan.getVSphereBackupConfiguration() != null) {
			// Protected container resources choose the auto-protection variant; a null or empty
			// collection falls back to the plain vSphere handler.
			if (plan.getProtectedContainerResources() != null && !plan.getProtectedContainerResources().isEmpty()) {
				deployments.add(new VSphereBackupAutoProtectionTaskDeployment());
			} else {
				deployments.add(new VSphereBackupTaskDeployment());
			}
		} else if (plan.getLinuxBackupsetting() != null) {
			deployments.add(new LinuxBackupTaskDeployment());
		} else if(plan.getOffice365BackupConfiguration() != null){
		    deployments.add(new Office365BackupTaskDeployment());
		} else if (plan.getCifsBackupConfiguration() != null) {
			deployments.add(new CIFSBackupTaskDeployment());
		} else if (plan.getBackupConfiguration() != null) {
			deployments.add(new D2DBackupTaskDeployment());
		}
		if (plan.getConversionConfiguration() != null) {
			deployments.add(new VSBTaskDeployment());
		}
		// assured recovery deployment. Current implementation use a special separate
		// task for assured recovery test. 
		if(plan.getAssuredRecoveryTaskSettings() != null && !plan.getAssuredRecoveryTaskSettings().isEmpty()) { 
			// One handler per assured recovery configuration, added in list order after any backup
			// and conversion handlers.
			for (AssuredRecoveryTaskConfiguration configuration : plan.getAssuredRecoveryTaskSettings()) {
				deployments.add(new AssuredRecoveryTestTaskDeployment(configuration));
			}
		}
		return deployments;
	}
	
	/**
	 * Only assured recovery settings produce pre-save handlers, so a plan without them gets an
	 * empty list.
	 */
	public static List<ITaskPreSavePolicy> createPreSavePolicyHandler(UnifiedPolicy plan) {
		List<ITaskPreSavePolicy> handlers  = new ArrayList<ITaskPreSavePolicy>();
		if(plan.getAssuredRecoveryTaskSettings() != null && !plan.getAssuredRecoveryTaskSettings().isEmpty()) {
			for (AssuredRecoveryTaskConfiguration configuration : plan.getAssuredRecoveryTaskSettings()) {
				handlers.add(new AssuredRecoveryTestTaskDeployment(configuration));
			}
		}
		return handlers;		
	}
	
	/**
	 * Mirrors create but never adds a conversion handler, and it falls back to
	 * DefaultTaskDeployment when no backup configuration is set, so the list always holds at least
	 * one handler.
	 */
	public static List<ITaskPostSavePolicy> createPostSavePolicyHandler(UnifiedPolicy plan) {
		List<ITaskPostSavePolicy> handlers = new ArrayList<ITaskPostSavePolicy>();
		if (plan.getVSphereBackupConfiguration() != null) {
			if (plan.getProtectedContainerResources() != null && !plan.getProtectedContainerResources().isEmpty()) {
				handlers.add(new VSphereBackupAutoProtectionTaskDeployment());
			} else {
				handlers.add(new VSphereBackupTaskDeployment());
			}
		} else if (plan.getLinuxBackupsetting() != null) {
			handlers.add(new LinuxBackupTaskDeployment());
		} else if(plan.getOffice365BackupConfiguration() != null){
		    handlers.add(new Office365BackupTaskDeployment());
		} else if (plan.getCifsBackupConfiguration() != null) {
			handlers.add(new CIFSBackupTaskDeployment());
		} else if (plan.getBackupConfiguration() != null) {
			handlers.add(new D2DBackupTaskDeployment());
		} else {
			handlers.add(new DefaultTaskDeployment());
		}
		if(plan.getAssuredRecoveryTaskSettings() != null && !plan.getAssuredRecoveryTaskSettings().isEmpty()) {
			for (AssuredRecoveryTaskConfiguration configuration : plan.getAssuredRecoveryTaskSettings()) {
				handlers.add(new AssuredRecoveryTestTaskDeployment(configuration));
			}
		}
		return handlers;
	}
	
	/**
	 * Unlike create, each handler is given the plan's configuration object. A vSphere plan always
	 * gets the plain vSphere handler here, even when it has protected container resources.
	 */
	public static List<ITaskContentHandler> createTaskContentHandler(UnifiedPolicy policy) {
		List<ITaskContentHandler> handlers = new ArrayList<ITaskContentHandler>();
		if (policy.getVSphereBackupConfiguration() != null) {
			handlers.add(new VSphereBackupTaskDeployment(policy.getVSphereBackupConfiguration()));
		} else if (policy.getLinuxBackupsetting() != null) {
			handlers.add(new LinuxBackupTaskDeployment(policy.getLinuxBackupsetting()));
		} else if(policy.getOffice365BackupConfiguration() != null){
		    handlers.add(new Office365BackupTaskDeployment(policy.getOffice365BackupConfiguration()));
		} else if (policy.getCifsBackupConfiguration() != null) {
			handlers.add(new CIFSBackupTaskDeployment(policy.getCifsBackupConfiguration()));
		} else if (policy.getBackupConfiguration() != null) {
			handlers.add(new D2DBackupTaskDeployment(policy.getBackupConfiguration()));
		}
		if (policy.getConversionConfiguration() != null) {
			VSBTaskDeployment task = new VSBTaskDeployment();
			task.setTaskContent(policy.getConversionConfiguration());
			handlers.add(task);
		}
		if(policy.getAssuredRecoveryTaskSettings() != null && !policy.getAssuredRecoveryTaskSettings().isEmpty()) { 
			for (AssuredRecoveryTaskConfiguration configuration : policy.getAssuredRecoveryTaskSettings()) {
				// The configuration goes both into the constructor and into setTaskContent.
				AssuredRecoveryTestTaskDeployment task = new AssuredRecoveryTestTaskDeployment(configuration); 
				task.setTaskContent(configuration);
				handlers.add(task);
			}
		}
		return handlers;
	}
	
	/**
	 * Returns a single handler and never null: a plan with no backup configuration gets
	 * DefaultTaskDeployment. The vSphere case ignores auto protection.
	 */
	public static ITaskPostDeployment createPostDeploymentHandler(UnifiedPolicy plan) {
		if (plan.getVSphereBackupConfiguration() != null) {
			return new VSphereBackupTaskDeployment();
		} else if (plan.getLinuxBackupsetting() != null) {
			return new LinuxBackupTaskDeployment();
		} else if(plan.getOffice365BackupConfiguration() != null){
		    return new Office365BackupTaskDeployment();
		} else if (plan.getCifsBackupConfiguration() != null) {
			return new CIFSBackupTaskDeployment();
		} else if (plan.getBackupConfiguration() != null) {
			return new D2DBackupTaskDeployment();
		}
		return new DefaultTaskDeployment();
	}
	
	/**
	 * Returns one handler or null. A null policy gives null. A backup configuration wins over
	 * conversion, so the conversion handler is returned only when no backup configuration is set.
	 * If there is neither, the result is null.
	 */
	public static ITaskContentHandler createTaskHandler(UnifiedPolicy policy) {
		if (policy == null)
			return null;
		
		if (policy.getVSphereBackupConfiguration() != null) {
			return new VSphereBackupTaskDeployment(policy.getVSphereBackupConfiguration());
		} else if (policy.getLinuxBackupsetting() != null) {
			return new LinuxBackupTaskDeployment(policy.getLinuxBackupsetting());
		} else if(policy.getOffice365BackupConfiguration() != null){
		    return new Office365BackupTaskDeployment(policy.getOffice365BackupConfiguration());
		} else if (policy.getCifsBackupConfiguration() != null) {
			return new CIFSBackupTaskDeployment(policy.getCifsBackupConfiguration());
		} else if (policy.getBackupConfiguration() != null) {
			return new D2DBackupTaskDeployment(policy.getBackupConfiguration());
		}
		if (policy.getConversionConfiguration() != null) {
			VSBTaskDeployment task = new VSBTaskDeployment();
			task.setTaskContent(policy.getConversionConfiguration());
			return task;
		} 
		return null;
	}
	
	/**
	 * Several backup types can appear together here, because each type is checked against the
	 * whole task list independently. Each matching type adds one preprocessor, however many tasks
	 * carry its bit, in this order: Linux, D2D, VM, Office 365, CIFS, assured recovery. An empty
	 * task list gives an empty result.
	 */
	public static List<ITaskPreprocessor> createTaskPreprocessors(List<PolicyDeploymentBaseTask> taskList) {
		List<ITaskPreprocessor> taskPreprocessors = new ArrayList<ITaskPreprocessor>();
		if(isDeploymentTasksContainsType(taskList, PlanTaskType.LinuxBackup)) {
			taskPreprocessors.add(new LinuxBackupTaskDeployment());
		}
		if(isDeploymentTasksContainsType(taskList, PlanTaskType.WindowsD2DBackup)) {
			taskPreprocessors.add(new D2DBackupTaskDeployment());
		}
		if(isDeploymentTasksContainsType(taskList, PlanTaskType.WindowsVMBackup)) {
			// The auto-protection variant is chosen if any task in the list is an auto-protection
			// ESX entity, not only the tasks flagged as VM backups.
			if(isAutoProtection(taskList)) {
				taskPreprocessors.add(new VSphereBackupAutoProtectionTaskDeployment());
			} 
			else {
				taskPreprocessors.add(new VSphereBackupTaskDeployment());
			}
		} 
		if(isDeploymentTasksContainsType(taskList, PlanTaskType.Office365Backup)) {
		    taskPreprocessors.add(new Office365BackupTaskDeployment());
		} 
		if (isDeploymentTasksContainsType(taskList, PlanTaskType.CIFS)) {
			taskPreprocessors.add(new CIFSBackupTaskDeployment());
		}

		if(isDeploymentTasksContainsType(taskList, PlanTaskType.AssuredRecovery)) {
			// Uses the no-argument constructor because no specific assured recovery configuration
			// is known at this point.
			taskPreprocessors.add(new AssuredRecoveryTestTaskDeployment());
		}
		return taskPreprocessors;
	}
	
	/**
	 * Returns true at the first task whose content flag has the type's bit set, as tested by
	 * Utils.hasBit, and false for an empty list or when no task matches.
	 */
	private static boolean isDeploymentTasksContainsType(List<PolicyDeploymentBaseTask> taskList, PlanTaskType type) {
		for(PolicyDeploymentBaseTask task : taskList) {
			if(Utils.hasBit(task.getContentFlag(), type)) return true;
		}
		return false;
	}
	
	/**
	 * True as soon as one task has entity type AUTO_PROTECTION_ESX; false for an empty list.
	 */
	private static boolean isAutoProtection(List<PolicyDeploymentBaseTask> taskList) {
		for(PolicyDeploymentBaseTask task : taskList) {
			if(PolicyDeploymentBaseTask.EntityType.AUTO_PROTECTION_ESX == task.getEntityType()) return true;
		}
		return false;
	}
}
