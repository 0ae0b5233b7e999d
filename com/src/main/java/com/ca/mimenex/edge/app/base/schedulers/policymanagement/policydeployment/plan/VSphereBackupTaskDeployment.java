/*
 * Backs up single vSphere VMs with a plan. deployTask and removeTask send one VM to the plan's
 * vSphere proxy through PolicyManagementServiceImpl, unless the VM's host map row says it is
 * reached through a container; that case goes to the superclass. The returned errors are split per
 * VM by getDeployResult, written to each VM's row and log through deployResultHandler by
 * updateDeployStatusAndLog, and reduced to one success flag by isDeploymentSuccessful. The field
 * taskUUID is set before each recording and read while recording.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;
import com.ca.arcflash.webservice.data.vsphere.VSphereProxy;
import com.ca.arcflash.webservice.edge.data.policy.PolicyDeploymentError;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeConnectInfoDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeEsxDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeHostMgrDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeHyperVDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyContainerMapDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyHostMapDao;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeployEntity;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeployStatus;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentBaseTask.EntityType;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentBaseTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyUnDeploymentTask;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.common.StringUtil;
import com.ca.mimenex.edge.app.base.webservice.contract.common.ValuePair;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyContainerMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyDeployNodeType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyHostMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.ca.mimenex.edge.app.base.webservice.policymanagement.PolicyManagementServiceImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyContainerMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyHostMapDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Deploys a plan's backup of vSphere virtual machines.
 */
public class VSphereBackupTaskDeployment extends BackupTaskDeployment<VSphereBackupConfiguration> {

    public VSphereBackupTaskDeployment() {
        this(null);
    }

    /**
     * Gives the superclass UnifiedPolicy::setVSphereBackupConfiguration as the setter for this
     * content type.
     */
    public VSphereBackupTaskDeployment(VSphereBackupConfiguration taskContent) {
        super(taskContent, UnifiedPolicy::setVSphereBackupConfiguration);
    }

    /**
     * Puts the plan on the task's VM through the plan's proxy and records the VM's row and log from
     * the errors returned. A VM the plan reaches through one of its containers goes with the
     * container's task, so only its row and log are recorded here.
     */
    @Override
    public boolean deployTask(PolicyDeploymentTask task, UnifiedPolicy plan) {
        // A VM whose host map row belongs to this plan with the container node type is left to the
        // superclass's deployTask.
        if (isThroughContainer(task)) {
            return super.deployTask(task, plan);
        }
        VSphereProxy proxy = plan.getVSphereBackupConfiguration().getvSphereProxy();
        // taskUUID is the shared field that recordForVm passes on to updateDeployStatusAndLog, so
        // it has to be set first.
        taskUUID = plan.getVSphereBackupConfiguration().getPlanTaskUUID();
        try {
            // The VM goes as a single (NODE, host id) pair; recordForVm splits and records the
            // returned errors and returns the success flag.
            return recordForVm(task, policyManagementServiceImpl.deployPolicyForAutoProtection(vmPair(task), plan, null, null), proxy);
        } catch (EdgeServiceFault e) {
            // Records the fault's message as one error of type 1: the VM's row is marked failed
            // and one error entry is logged under the VM; the proxy id only appears in the log
            // line.
            deployResultHandler.handleException("deployVspereTask", task, e, proxy.getVSphereProxyHostID(), proxy.getVSphereProxyName(), taskUUID,
                    getTaskType().ordinal());
            return false;
        }
    }

    /** Takes the plan off the task's VM through the plan's proxy, as deployTask puts it on. */
    @Override
    public boolean removeTask(PolicyUnDeploymentTask task) {
        if (isThroughContainer(task)) {
            return super.removeTask(task);
        }
        // removeTask receives no plan, so the proxy and task uuid come from the configuration
        // carried by the removal task.
        VSphereBackupConfiguration config = task.getUnDeployContent().getVSphereBackupConfiguration();
        VSphereProxy proxy = config.getvSphereProxy();
        taskUUID = config.getPlanTaskUUID();
        // The proxy is addressed by its host id and name; the returned errors are recorded through
        // recordForVm, as in deployTask.
        return recordForVm(task, policyManagementServiceImpl.removePolicyForAutoProtection(new PolicyManagementServiceImpl.D2DConnectInfo(
                proxy.getVSphereProxyHostID(), proxy.getVSphereProxyName()), PolicyManagementServiceImpl.VSPHERE_BACKUP_POLICY_TYPE, false, vmPair(task)), proxy);
    }

    /**
     * False when the host has no map row, when the row is for another plan, or when its node type
     * is not CONTAINER_ESX.
     */
    private boolean isThroughContainer(PolicyDeploymentBaseTask task) {
        PolicyHostMap map = hostMapDao.queryByHostId(task.getHostId());
        return map != null && map.getPolicyid() == task.getPolicyId() && map.getNodeDeployType() == PolicyDeployNodeType.CONTAINER_ESX.getValue();
    }

    /**
     * Deploy and remove calls take a list of (entity type, id) pairs; one NODE pair names just the
     * task's VM.
     */
    private static List<ValuePair<Integer, Integer>> vmPair(PolicyDeploymentBaseTask task) {
        return Collections.singletonList(new ValuePair<Integer, Integer>(EntityType.NODE.getValue(), task.getHostId()));
    }

    /**
     * Splits the errors for the task's one VM, records its row and log under the proxy's name, and
     * returns false if any error is not a warning.
     */
    private boolean recordForVm(PolicyDeploymentBaseTask task, List<PolicyDeploymentError> errors, VSphereProxy proxy) {
        Map<Integer, List<PolicyDeploymentError>> deployResult = getDeployResult(Collections.singletonList(task.getHostId()), errors);
        updateDeployStatusAndLog(task, deployResult, proxy.getVSphereProxyName(), taskUUID);
        return isDeploymentSuccessful(deployResult);
    }

    // ---- used by the auto-protection deployment ----

    protected IEdgeEsxDao esxDao = DaoFactory.getDao(IEdgeEsxDao.class);

    protected IEdgeHostMgrDao edgeHostMgrDao = DaoFactory.getDao(IEdgeHostMgrDao.class);

    protected IEdgeConnectInfoDao connectInfoDao = DaoFactory.getDao(IEdgeConnectInfoDao.class);

    protected IEdgeHyperVDao edgeHypervDao = DaoFactory.getDao(IEdgeHyperVDao.class);

    /**
     * The deploy and remove calls both go through this single service instance.
     */
    protected PolicyManagementServiceImpl policyManagementServiceImpl = PolicyManagementServiceImpl.getInstance();

    private IEdgePolicyContainerMapDao containerMapDao = DaoFactory.getJPADao(EdgePolicyContainerMapDaoImpl.class);

    private IEdgePolicyHostMapDao hostMapDao = DaoFactory.getJPADao(EdgePolicyHostMapDaoImpl.class);

    /**
     * Each VM (host id) with the errors about it, matched by instance uuid, and the whole-plan
     * errors; a VM without errors gets an empty list.
     */
    protected Map<Integer, List<PolicyDeploymentError>> getDeployResult(List<Integer> vmIds, List<PolicyDeploymentError> errors) {
        // The LinkedHashMap keeps the VMs in vmIds order, which is the order
        // updateDeployStatusAndLog writes their rows and log entries.
        Map<Integer, List<PolicyDeploymentError>> result = new LinkedHashMap<Integer, List<PolicyDeploymentError>>();
        for (int vmId : vmIds) {
            // Expects a host row for every id; the VM's instance uuid is what errors are matched
            // on.
            String vmInstanceUuid = hostDao.findById(vmId).getVmInstanceUuid();
            List<PolicyDeploymentError> vmErrors = new ArrayList<PolicyDeploymentError>();
            for (PolicyDeploymentError error : errors) {
                // With VMs A and B and errors [e1 whole-plan, e2 for A's uuid, e3 for a
                // container], A gets [e1, e2] and B gets [e1], while e3 goes to no VM; a VM
                // without an instance uuid gets only whole-plan errors.
                if (isWholePolicyError(error) || (vmInstanceUuid != null && vmInstanceUuid.equals(error.getVmInstanceUuid()))) {
                    vmErrors.add(error);
                }
            }
            result.put(vmId, vmErrors);
        }
        return result;
    }

    /**
     * A single VM with any error whose type is not 2 fails the whole result; an empty map counts
     * as successful.
     */
    protected boolean isDeploymentSuccessful(Map<Integer, List<PolicyDeploymentError>> deployResult) {
        for (List<PolicyDeploymentError> errors : deployResult.values()) {
            if (DeployUtil.hasError(errors)) {
                return false;
            }
        }
        return true;
    }

    /** An error about neither a VM nor a container is about the whole plan. */
    protected boolean isWholePolicyError(PolicyDeploymentError error) {
        // An error that names only a container is not whole-plan, so getDeployResult gives it to
        // no VM.
        return StringUtil.isEmptyOrNull(error.getVmInstanceUuid()) && StringUtil.isEmptyOrNull(error.getContainerUuid());
    }

    /**
     * The plan's containers leave the deploying state the scheduler put them in (it marks the
     * container of the task it runs): deployed when every VM was, else failed.
     */
    protected void clearPolicyDeployingCache(UnifiedPolicy plan, Map<Integer, List<PolicyDeploymentError>> deployResult) {
        // One status for all the plan's containers, computed once from the whole result.
        int status = isDeploymentSuccessful(deployResult) ? PolicyDeployStatus.DeployedSuccessfully : PolicyDeployStatus.DeploymentFailed;
        for (PolicyContainerMap map : containerMapDao.queryByPolicyId(plan.getId())) {
            // Only rows still in the Deploying state change; rows that already hold a final status
            // keep it.
            if (map.getDeployStatus() == PolicyDeployStatus.Deploying) {
                containerMapDao.updateDeployStatus(map.getContainerId(), plan.getId(), map.getHypervisorType(), status);
            }
        }
    }

    /**
     * Each VM's host map row and activity log entry, under the VM's host id. The VMs of the task's
     * containers get their row for the plan, as reached through a container; a VM mapped to another
     * plan is left to that plan.
     */
    protected void updateDeployStatusAndLog(PolicyDeploymentBaseTask task, Map<Integer, List<PolicyDeploymentError>> deployResult,
            String proxyHostname, String taskUuid) {
        // The loop points the task at each VM in turn, so the original host id is saved here and
        // put back at the end.
        int hostId = task.getHostId();
        Set<Integer> containerVms = new HashSet<Integer>();
        // When the task parameters are a list, the AUTO_PROTECTION_ESX entities in it give the
        // host ids of the VMs reached through a container.
        if (task.getTaskParameters() instanceof List<?>) {
            for (Object entity : (List<?>) task.getTaskParameters()) {
                if (entity instanceof PolicyDeployEntity && ((PolicyDeployEntity) entity).getEntityType() == EntityType.AUTO_PROTECTION_ESX) {
                    containerVms.add(((PolicyDeployEntity) entity).getHostId());
                }
            }
        }
        for (Map.Entry<Integer, List<PolicyDeploymentError>> vm : deployResult.entrySet()) {
            // The handler reads the host id from the task, so it has to be set before each pair of
            // calls.
            task.setHostId(vm.getKey());
            PolicyHostMap map = hostMapDao.queryByHostId(vm.getKey());
            // A container VM with no row, or with this plan's row, gets a Deploying row of the
            // CONTAINER_ESX type before the handler calls; a row belonging to another plan is not
            // rewritten here.
            if (containerVms.contains(vm.getKey()) && (map == null || map.getPolicyid() == task.getPolicyId())) {
                hostMapDao.addOrUpdate(vm.getKey(), PolicyManagementServiceImpl.PLAN_POLICY_TYPE, task.getPolicyId(), PolicyDeployStatus.Deploying, 0, 0, 0, 1, null,
                        PolicyDeployNodeType.CONTAINER_ESX.getValue());
            }
            deployResultHandler.updateTaskDeployStatusForNode(task, vm.getValue(), proxyHostname, taskUuid, getTaskType().ordinal());
            deployResultHandler.writeActivityLogForTaskDeploy(task, vm.getValue(), proxyHostname);
        }
        task.setHostId(hostId);
    }
}
