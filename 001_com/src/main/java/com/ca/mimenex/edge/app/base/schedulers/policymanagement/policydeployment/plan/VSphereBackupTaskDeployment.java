package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;
import com.ca.arcflash.webservice.edge.data.policy.PolicyDeploymentError;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeConnectInfoDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeEsxDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeHostMgrDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeHyperVDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyContainerMapDao;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeployStatus;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentTask;
import com.ca.mimenex.edge.app.base.util.StringUtil;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyContainerMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.ca.mimenex.edge.app.base.webservice.policymanagement.PolicyManagementServiceImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyContainerMapDaoImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Deploys a plan's backup of vSphere virtual machines.
 */
public class VSphereBackupTaskDeployment extends BackupTaskDeployment<VSphereBackupConfiguration> {

    public VSphereBackupTaskDeployment() {
        this(null);
    }

    public VSphereBackupTaskDeployment(VSphereBackupConfiguration taskContent) {
        super(taskContent, UnifiedPolicy::setVSphereBackupConfiguration);
    }

    // ---- used by the auto-protection deployment (J12) ----

    protected IEdgeEsxDao esxDao = DaoFactory.getDao(IEdgeEsxDao.class);

    protected IEdgeHostMgrDao edgeHostMgrDao = DaoFactory.getDao(IEdgeHostMgrDao.class);

    protected IEdgeConnectInfoDao connectInfoDao = DaoFactory.getDao(IEdgeConnectInfoDao.class);

    protected IEdgeHyperVDao edgeHypervDao = DaoFactory.getDao(IEdgeHyperVDao.class);

    protected PolicyManagementServiceImpl policyManagementServiceImpl = PolicyManagementServiceImpl.getInstance();

    private IEdgePolicyContainerMapDao containerMapDao = DaoFactory.getJPADao(EdgePolicyContainerMapDaoImpl.class);

    /**
     * Each VM (host id) with the errors about it, matched by instance uuid, and the whole-plan
     * errors; a VM without errors gets an empty list.
     */
    protected Map<Integer, List<PolicyDeploymentError>> getDeployResult(List<Integer> vmIds, List<PolicyDeploymentError> errors) {
        Map<Integer, List<PolicyDeploymentError>> result = new LinkedHashMap<Integer, List<PolicyDeploymentError>>();
        for (int vmId : vmIds) {
            String vmInstanceUuid = hostDao.findById(vmId).getVmInstanceUuid();
            List<PolicyDeploymentError> vmErrors = new ArrayList<PolicyDeploymentError>();
            for (PolicyDeploymentError error : errors) {
                if (isWholePolicyError(error) || (vmInstanceUuid != null && vmInstanceUuid.equals(error.getVmInstanceUuid()))) {
                    vmErrors.add(error);
                }
            }
            result.put(vmId, vmErrors);
        }
        return result;
    }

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
        return StringUtil.isEmptyOrNull(error.getVmInstanceUuid()) && StringUtil.isEmptyOrNull(error.getContainerUuid());
    }

    /**
     * The plan's containers leave the deploying state the scheduler put them in: deployed when
     * every VM was, else failed.
     */
    protected void clearPolicyDeployingCache(UnifiedPolicy plan, Map<Integer, List<PolicyDeploymentError>> deployResult) {
        int status = isDeploymentSuccessful(deployResult) ? PolicyDeployStatus.DeployedSuccessfully : PolicyDeployStatus.DeploymentFailed;
        for (PolicyContainerMap map : containerMapDao.queryByPolicyId(plan.getId())) {
            if (map.getDeployStatus() == PolicyDeployStatus.Deploying) {
                containerMapDao.updateDeployStatus(map.getContainerId(), plan.getId(), map.getHypervisorType(), status);
            }
        }
    }

    /** Each VM's host map row and activity log entry, under the VM's host id. */
    protected void updateDeployStatusAndLog(PolicyDeploymentTask task, Map<Integer, List<PolicyDeploymentError>> deployResult,
            String proxyHostname, String taskUuid) {
        int hostId = task.getHostId();
        for (Map.Entry<Integer, List<PolicyDeploymentError>> vm : deployResult.entrySet()) {
            task.setHostId(vm.getKey());
            deployResultHandler.updateTaskDeployStatusForNode(task, vm.getValue(), proxyHostname, taskUuid, getTaskType().ordinal());
            deployResultHandler.writeActivityLogForTaskDeploy(task, vm.getValue(), proxyHostname);
        }
        task.setHostId(hostId);
    }
}
