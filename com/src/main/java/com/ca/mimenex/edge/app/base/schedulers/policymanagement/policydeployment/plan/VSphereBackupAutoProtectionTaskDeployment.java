/*
 * Deploys and removes a vSphere backup plan when the task's parameters include auto-protection ESX
 * containers, and hands any other task to the parent class. deployTask and removeTask first call
 * isNotAutoProtection to choose the path. Deployment groups the task entities into containers,
 * with their VM host ids, and standalone nodes, then asks the policy management service for
 * exclusions per container and deploys. It maps the returned errors to VM ids to update status and
 * logs. Removal builds the same entity list and removes against the proxy connection, then
 * getDeployEntityResult sorts the errors by VM and container for per-VM activity logs.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.arcflash.instantvm.AutoProtecteeInfo;
import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;
import com.ca.arcflash.webservice.edge.data.policy.PolicyDeploymentError;
import com.ca.mimenex.edge.app.base.appdaos.EdgeConnectInfo;
import com.ca.mimenex.edge.app.base.appdaos.EdgeEsx;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeployEntity;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentBaseTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyUnDeploymentTask;
import com.ca.mimenex.edge.app.base.webservice.contract.common.StringUtil;
import com.ca.mimenex.edge.app.base.webservice.contract.common.ValuePair;
import com.ca.mimenex.edge.app.base.webservice.contract.node.exportimport.EsxEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.ca.mimenex.edge.app.base.webservice.node.NodeEsxServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.policymanagement.PolicyManagementServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class VSphereBackupAutoProtectionTaskDeployment extends VSphereBackupTaskDeployment {
    private static Logger logger = Logger.getLogger(VSphereBackupAutoProtectionTaskDeployment.class);
    
    /**
     * Created lazily by getNodeEsxService on first use; only getDeployEntityResult needs it, for
     * ESX lookups by id or uuid.
     */
    private NodeEsxServiceImpl esxService = null;

    public VSphereBackupAutoProtectionTaskDeployment() {
        super();
    }

    public VSphereBackupAutoProtectionTaskDeployment(VSphereBackupConfiguration taskContent) {
        super(taskContent);
    }

    /**
     * Returns the cached service, creating it once when the field is still null.
     */
    private NodeEsxServiceImpl getNodeEsxService() {
        if (esxService == null) {
            esxService = new NodeEsxServiceImpl();
        }
        return esxService;
    }
    
    @Override
    public boolean deployTask(PolicyDeploymentTask task, UnifiedPolicy plan) {

        logger.info("Start deploy unified auto protection backup policy");
        
        // Tasks with null parameters or only NODE entities take the parent's deploy path; any
        // other entity type routes to the unified auto-protection path.
        if (isNotAutoProtection(task)) {
            return super.deployTask(task, plan);
        }
        
        boolean result = deployUnifiedPolicy(task, plan);
        
        logger.info("End deploy unified auto protection backup policy");

        return result;
    }

    @Override
    public boolean removeTask(PolicyUnDeploymentTask task) {
        logger.info("Start remove unified auto protection backup policy");
        
        // Same routing rule as deployTask, so a task deploys and undeploys through the same path.
        if (isNotAutoProtection(task)) {
        	return super.removeTask(task);
        }
        
        boolean result = removeUnifiedPolicy(task);
        logger.info("End remove unified auto protection backup policy");

        return result;
    }
   
    /**
     * Deploy unified policy
     */
    private boolean deployUnifiedPolicy(PolicyDeploymentTask task, UnifiedPolicy plan) {
        // Proxy id and name from the plan's configuration; the name may be replaced below and is
        // what the catch block reports if deployment fails.
        int proxyHostId = plan.getVSphereBackupConfiguration().getvSphereProxy().getVSphereProxyHostID();
        String proxyHostname = plan.getVSphereBackupConfiguration().getvSphereProxy().getVSphereProxyName();
        // Stored in the inherited field so the exception handler below can report it.
        taskUUID = plan.getVSphereBackupConfiguration().getPlanTaskUUID();
        boolean result = true;
        try {
            // Runs before any entity list is built; if it throws, nothing is deployed and the
            // catch marks the task failed.
            policyManagementServiceImpl.deleteNotAutoProtectedVMByPolicyId(task.getPolicyId());
            //get proxy name
            List<EdgeConnectInfo> lstProxy = new ArrayList<EdgeConnectInfo>();
            // Fills lstProxy with the proxies recorded for this policy; when at least one exists,
            // the first row's hostname overrides the name from the plan.
            connectInfoDao.as_edge_proxy_by_policyid(task.getPolicyId(), lstProxy);
            if(lstProxy.size() > 0){
            	proxyHostname = lstProxy.get(0).getRhostname();
            }
            
            // Container id to the VM host ids deployed under it; tempEntityList holds (entity type
            // value, entity id) pairs, and tempVmList holds the VM host ids later used to key the
            // per-VM results.
            Map<Integer, Set<Integer>> deployVMSetForContainer = new HashMap<Integer, Set<Integer>>();
            Map<Integer, Set<AutoProtecteeInfo>> excludeEntitySetForContainer = new HashMap<Integer, Set<AutoProtecteeInfo>>();
            List<ValuePair<Integer, Integer>> tempEntityList = new ArrayList<ValuePair<Integer, Integer>>();
            List<Integer> tempVmList = new ArrayList<Integer>();
            List<PolicyDeployEntity> deployEntityList = (List<PolicyDeployEntity>)task.getTaskParameters();
            for (PolicyDeployEntity deployEnitity : deployEntityList) {
                switch (deployEnitity.getEntityType()) {
                case AUTO_PROTECTION_ESX:
                    // Only the first entry for a container adds its key and pair. Example: (ESX 5,
                    // host 11) then (ESX 5, host 12) gives {5: {11, 12}}, one pair (ESX, 5) and
                    // tempVmList [11, 12].
                    if (!deployVMSetForContainer.containsKey(deployEnitity.getEntityId())) {
                        deployVMSetForContainer.put(deployEnitity.getEntityId(), new HashSet<Integer>());
                        tempEntityList.add(new ValuePair<Integer, Integer>(deployEnitity.getEntityType().getValue(), deployEnitity.getEntityId()));
                    }

                    // A host id of 0 marks an entry that names only the container, so it adds no
                    // VM.
                    if (deployEnitity.getHostId() != 0) {
                        deployVMSetForContainer.get(deployEnitity.getEntityId()).add(deployEnitity.getHostId());
                        tempVmList.add(deployEnitity.getHostId());
                    }
                    break;
                case NODE:
                    // A node whose host id an earlier entry already collected, for example one
                    // listed under a container, is not added again as a standalone entity; the
                    // check sees only entries processed so far.
                    if (!tempVmList.contains(deployEnitity.getHostId())) {
                        tempVmList.add(deployEnitity.getHostId());                         
                        tempEntityList.add(new ValuePair<Integer, Integer>(deployEnitity.getEntityType().getValue(), deployEnitity.getEntityId()));
                    }
                    break;
                default:
                    // Unknown entity types are logged and take no part in deployment or results.
                    logger.warn("TaskDeployment. There is invalid entity. EntityType : " + deployEnitity.getEntityType().getValue());
                }
            }
            
            //get exclude vm set from esx
            for (int containerId : deployVMSetForContainer.keySet()) {
                // Exclusions are computed per container from the plan's protected container
                // resources and passed to the deploy call with the VM sets.
                excludeEntitySetForContainer.put(containerId, policyManagementServiceImpl.getNeedExcludeEntitiesForContainer(containerId,
                        plan.getProtectedContainerResources()));
            }

            //deploy
            List<PolicyDeploymentError> errorList = policyManagementServiceImpl.deployPolicyForAutoProtection(tempEntityList, plan,
                    deployVMSetForContainer, excludeEntitySetForContainer);

            // Errors are keyed by VM id first; the cache clear, status update and success check
            // all read this same map, in that order.
            Map<Integer, List<PolicyDeploymentError>> deployResult = getDeployResult(tempVmList, errorList);
            clearPolicyDeployingCache(plan, deployResult);
            updateDeployStatusAndLog(task, deployResult, proxyHostname, plan.getVSphereBackupConfiguration().getPlanTaskUUID());
            result = isDeploymentSuccessful(deployResult);
            
        } catch (Exception e) {
            // Any exception fails the whole task and is passed on with the proxy id, the proxy
            // name as resolved so far, and the stored task uuid.
            result = false;
            logger.error("[VsphereBackupTaskDeployment] deployUnifiedPolicy failed", e);
            deployResultHandler.handleException("deployVspereTask", task, e, proxyHostId, proxyHostname, taskUUID,
                    getTaskType().ordinal());
        }
        return result;
    }
    
    
    /**
     * Remove unified policy
     */
    private boolean removeUnifiedPolicy(PolicyUnDeploymentTask task)  {
        // Removal reads the proxy from the undeploy content rather than from a deploy plan.
        UnifiedPolicy undeployPolicy = task.getUnDeployContent();
        int proxyId = undeployPolicy.getVSphereBackupConfiguration().getvSphereProxy().getVSphereProxyHostID();
        String proxyHostname = undeployPolicy.getVSphereBackupConfiguration().getvSphereProxy().getVSphereProxyName();
        boolean result = true;
            try {
                // When no connection info is found, nothing is removed, no log is written and the
                // method returns true.
                PolicyManagementServiceImpl.D2DConnectInfo proxyConnectInfo = policyManagementServiceImpl.getD2DConnectInfo(proxyId);
                
                if (proxyConnectInfo != null) {
                    proxyHostname = proxyConnectInfo.getHostName();
                    // Containers only need deduplicating here, so a set replaces the per-container
                    // VM map used when deploying; tempVmList is consulted only for NODE
                    // deduplication.
                    Set<Integer> containerSet = new HashSet<Integer>();
                    List<ValuePair<Integer, Integer>> tempEntityList = new ArrayList<ValuePair<Integer, Integer>>();
                    List<Integer> tempVmList = new ArrayList<Integer>();
                    List<PolicyDeployEntity> deployEntityList = (List<PolicyDeployEntity>)task.getTaskParameters();
                    for (PolicyDeployEntity deployEnitity : deployEntityList) {
                        switch (deployEnitity.getEntityType()) {
                        case AUTO_PROTECTION_ESX:
                            if (!containerSet.contains(deployEnitity.getEntityId())) {
                                containerSet.add(deployEnitity.getEntityId());
                                tempEntityList.add(new ValuePair<Integer, Integer>(deployEnitity.getEntityType().getValue(), deployEnitity.getEntityId()));
                            }

                            if (deployEnitity.getHostId() != 0) {
                                tempVmList.add(deployEnitity.getHostId());
                            }
                            break;
                        case NODE:
                            if (!tempVmList.contains(deployEnitity.getHostId())) {
                                tempVmList.add(deployEnitity.getHostId());                         
                                tempEntityList.add(new ValuePair<Integer, Integer>(deployEnitity.getEntityType().getValue(), deployEnitity.getEntityId()));
                            }
                            break;
                        default:
                            logger.warn("TaskDeployment. There is invalid entity. EntityType : " + deployEnitity.getEntityType().getValue());
                        }
                    }
                    
                    List<PolicyDeploymentError> errorList = policyManagementServiceImpl.removePolicyForAutoProtection(proxyConnectInfo, PolicyManagementServiceImpl.VSPHERE_BACKUP_POLICY_TYPE, false, tempEntityList);

                    Map<Integer, List<PolicyDeploymentError>> deployVMResult = new HashMap<Integer, List<PolicyDeploymentError>>();
                    Map<Integer, List<PolicyDeploymentError>> deployContainerResult = new HashMap<Integer, List<PolicyDeploymentError>>();
                    // Fills both maps from the entity list and may rewrite errorList in place, see
                    // getDeployEntityResult.
                    getDeployEntityResult(tempEntityList, errorList, deployVMResult, deployContainerResult);
                    //write activity log
                    for (Integer vmId : deployVMResult.keySet()) {
                        // The task's host id is overwritten on each pass, so after the loop it
                        // holds the last VM id; containers get no activity log here.
                        task.setHostId(vmId);
                        deployResultHandler.writeActivityLogForTaskDeploy(task, deployVMResult.get(vmId), proxyHostname);
                    }
                    
                    // Success is judged on the whole error list, after any expansion of a single
                    // whole-policy error.
                    result = !DeployUtil.hasError(errorList);
                }
            } catch (Exception e) {
                result = false;
                logger.error("[VsphereBackupTaskDeployment] deployUnifiedPolicy failed", e);
                deployResultHandler.handleException("removeVsphereTask", task, e, proxyId, proxyHostname, taskUUID,
                        getTaskType().ordinal());
            }
        return result;
    }
    
    /**
     * Keys deployVMResult by NODE entity ids and deployContainerResult by container ids, each with
     * an empty list, then files every error under the VM or container it names. Errors naming ids
     * outside these keys are dropped.
     */
    private void getDeployEntityResult(List<ValuePair<Integer, Integer>> entityIdList, List<PolicyDeploymentError> errorList,
            Map<Integer, List<PolicyDeploymentError>> deployVMResult, Map<Integer, List<PolicyDeploymentError>> deployContainerResult) throws Exception {
        for (ValuePair<Integer, Integer>  entityId : entityIdList) {
            if (PolicyDeploymentBaseTask.EntityType.parse(entityId.getKey()) == PolicyDeploymentBaseTask.EntityType.NODE) {
                deployVMResult.put(entityId.getValue(), new ArrayList<PolicyDeploymentError>());
            } else if (PolicyDeploymentBaseTask.EntityType.parse(entityId.getKey()) == PolicyDeploymentBaseTask.EntityType.AUTO_PROTECTION_ESX) {
                deployContainerResult.put(entityId.getValue(), new ArrayList<PolicyDeploymentError>());
            }
        }
        
        // a single whole-policy error is expanded into one error per VM and per container
        if (errorList.size() == 1) {
            PolicyDeploymentError error = errorList.get(0);
            List<PolicyDeploymentError> tempErrorList = new ArrayList<PolicyDeploymentError>();
            // When the single error is not whole-policy, no copies are made and the list below is
            // left unchanged.
            if (isWholePolicyError(error)) {
                List<EdgeHost> hosts = new LinkedList<EdgeHost>();
                for (int vmHostId : deployVMResult.keySet()) {
                    hosts.clear();
                    // Only the first host record is used; a VM with no record gets no copy of the
                    // error.
                    edgeHostMgrDao.as_edge_host_list(vmHostId, 1, hosts);
                    if (hosts.size() == 0) {
                        continue;
                    }

                    EdgeHost host = hosts.get(0);
                    // Each copy is cloned so that setting its uuid leaves the original error and
                    // the other copies untouched.
                    PolicyDeploymentError tempError = error.clone();
                    tempError.setVmInstanceUuid(host.getVmInstanceUuid());
                    tempErrorList.add(tempError);
                }
                
                for (int containerId : deployContainerResult.keySet()) {
                    EdgeEsx esxEntity = getNodeEsxService().getEsxInfoByEsxId(containerId);
                    // Containers that can't be found get no copy.
                    if (esxEntity == null) {
                        continue;
                    }

                    PolicyDeploymentError tempError = error.clone();
                    tempError.setContainerUuuid(esxEntity.getUuid());
                    tempError.setNodeName(esxEntity.getHostname());
                    tempErrorList.add(tempError);
                }
            }
            
            // The list is replaced only when at least one copy was built; otherwise the original
            // error stays and goes through the routing loop below.
            if (!tempErrorList.isEmpty()) {
                errorList.clear();
                errorList.addAll(tempErrorList);
            }
        }

        // A VM uuid takes precedence; the container uuid is checked only when the VM uuid is empty
        // or null.
        for (PolicyDeploymentError error : errorList) {
            if (!StringUtil.isEmptyOrNull(error.getVmInstanceUuid())) {
                int[] vmId = new int[1];
                // Resolves the uuid to a host id through the ESX lookup, then the Hyper-V mapping;
                // 0 in vmId means neither found it, and the error is skipped.
                esxDao.as_edge_host_getHostByInstanceUUID(0, error.getVmInstanceUuid(), vmId);
                if (vmId[0] == 0) {
                    edgeHypervDao.as_edge_hyperv_host_map_isExistByVMInstanceUuid(0, error.getVmInstanceUuid(), vmId);
                }
                
                if (vmId[0] == 0) {
                    continue;
                }

                // Errors for VMs that were not NODE entities of this task, such as VMs reached
                // only through a container, are not recorded.
                if (deployVMResult.containsKey(vmId[0])) {
                    deployVMResult.get(vmId[0]).add(error);
                }
            } else if (!StringUtil.isEmptyOrNull(error.getContainerUuid())) {
                EsxEntity entity = getNodeEsxService().getEsxContainerByUuid(error.getContainerUuid());
                // Errors for unknown containers, or for containers not in this task, are skipped.
                if ((entity == null) || !deployContainerResult.containsKey(entity.getId())) {
                    continue;
                }
                
                deployContainerResult.get(entity.getId()).add(error);               
            }
        }
    }
    
    /**
     * Returns true for null parameters, for an empty list and when every entity is NODE; the first
     * other entity type returns false.
     */
    public boolean isNotAutoProtection(PolicyDeploymentBaseTask task) {
    	if (task.getTaskParameters() == null) {
    		return true;
    	}
    	
        List<PolicyDeployEntity> parameters = (List<PolicyDeployEntity>) task.getTaskParameters();
        for (PolicyDeployEntity entity : parameters) {
            if (entity.getEntityType() != PolicyDeploymentBaseTask.EntityType.NODE) {
                return false;
            }
        }
        return true;
    }
}
