/*
 * Turns hypervisor entity change notices for one plan into handlers, runs them, and then applies
 * the combined plan changes. Callers use createNotifyHandles and then collectResult. The first
 * validates the plan and fills containersMap with its VMware container ids, a set that every
 * handler receives. The second runs each handler's prepare, gathers their results and ends in
 * deployRelationPlan. That step merges every handler's deploy and undeploy entries, loads each
 * referenced plan once, then unassigns, assigns and triggers deployment per plan. All state lives
 * in the builder instance and accumulates across calls.
 */
package com.ca.mimenex.edge.app.base.webservice.node.hypervisor;

import com.ca.arcflash.instantvm.HypervisorType;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeInfo;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeResponseInfo;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.INodeService;
import com.ca.mimenex.edge.app.base.webservice.asbuintegration.ASBUDestinationManager;
import com.ca.mimenex.edge.app.base.webservice.contract.node.HypervisorPolicyMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.AutoProtectionResourceIdentifier;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyContainerMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.ProtectedResourceIdentifier;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.ProtectedResourceType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.PlanStatus;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.ca.mimenex.edge.app.base.webservice.node.NodeEsxServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.node.NodeServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.policymanagement.PolicyManagementServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

public class NotifyForAutoProtectionHandlerBuilder {

    private NodeEsxServiceImpl esxService;

    /**
     * Kept in creation order, which is the order prepare runs and results are appended.
     */
    private List<BaseNotifyForAutoProtectionHandler> handlers = new ArrayList<BaseNotifyForAutoProtectionHandler>();

    /**
     * Being HashSets, this field and unDeployPolicy merge entries from all handlers, dropping
     * duplicates as far as HypervisorPolicyMap's equals and hashCode allow.
     */
    private Set<HypervisorPolicyMap> deployPolicy = new HashSet<HypervisorPolicyMap>();

    private Set<HypervisorPolicyMap> unDeployPolicy = new HashSet<HypervisorPolicyMap>();

    private PolicyManagementServiceImpl policyService = PolicyManagementServiceImpl.getInstance();
    
    private INodeService nodeService = new NodeServiceImpl();
    
    /**
     * Filled by validatePolicy and given to every handler through setContainersMap.
     */
    private Set<Integer> containersMap = new HashSet<Integer>();

    /**
     * Holds a validatePolicy failure result as well as every handler's results, in that order.
     */
    private List<HypervisorEntityChangeResponseInfo> resultList = new ArrayList<HypervisorEntityChangeResponseInfo>();
    
    private static final Logger logger = Logger.getLogger(NotifyForAutoProtectionHandlerBuilder.class);

    public NotifyForAutoProtectionHandlerBuilder(NodeEsxServiceImpl esxServiceImpl) {
        esxService = esxServiceImpl;
    }
    
    /**
     * According to the policyId and changeInfos create notify handlers
     * @param hypervisorEntityChangeInfos
     * @param policyId
     */
    public void createNotifyHandles(List<HypervisorEntityChangeInfo> hypervisorEntityChangeInfos, int policyId) {
        // When the plan fails validation, no handlers are created, and the failure result stays in
        // resultList for collectResult to return.
        if (!validatePolicy(policyId)) {
            return;
        }
        for (HypervisorEntityChangeInfo hypervisorEntityChangeInfo : hypervisorEntityChangeInfos) {
            logger.info("createNotifyHandles into, policyId : " + policyId + ", changInfo : " + hypervisorEntityChangeInfo.toString());
            BaseNotifyForAutoProtectionHandler handler = null;
            // Any change status other than the four listed produces no handler and is skipped
            // after the info log.
            switch (hypervisorEntityChangeInfo.getChangeStatus()) {
                case DELETE_GROUP:
                    handler = new DeleteGroupForAutoProtectionHandler(hypervisorEntityChangeInfo, esxService);
                    break;
                case DELETE_VM:
                    handler = new DeleteVMForAutoProtectionHandler(hypervisorEntityChangeInfo, esxService);
                    break;
                case ADD_VM:
                    handler = new AddVMForAutoProtectionHandler(hypervisorEntityChangeInfo, esxService);
                    break;
                case EXCLUDE_VM:
                    handler = new ExcludeVMForAutoProtectionHandler(hypervisorEntityChangeInfo, esxService);
                    break;
                default:
                    break; 
            }
            // Every handler gets the same node service, policy service, policy id and container
            // set.
            if (handler != null) {
                handler.setNodeService(nodeService);
                handler.setPolicyService(policyService);
                handler.setPolicyId(policyId);
                handler.setContainersMap(containersMap);
                handlers.add(handler);
            }
        }
    }
    
    /**
     * Get the handlers processing result and deploy relation plan
     * @return
     * @throws EdgeServiceFault 
     */
    public List<HypervisorEntityChangeResponseInfo> collectResult() throws EdgeServiceFault {
        if (CollectionUtils.isNotEmpty(handlers)) {
            for (BaseNotifyForAutoProtectionHandler handler : handlers) {
                // prepare runs only for a handler whose result list is still empty and whose
                // validateContainer passes; otherwise its existing results are passed through.
                // Results are appended either way, which is how per-VM NULL_PARAMS or NOT_FIND_VM
                // entries reach the caller.
                if (CollectionUtils.isEmpty(handler.getResultList()) && handler.validateContainer()) {
                    handler.prepare();
                }
                resultList.addAll(handler.getResultList());
            }
        }
        // This runs even with no handlers; the sets are then empty, so no plan is loaded, assigned
        // or redeployed.
        deployRelationPlan();
        return resultList;
    }
    
    /**
     * Verify policy effective
     * @param policyId
     * @return
     */
    private boolean validatePolicy(int policyId) {
        List<PolicyContainerMap> policyList = policyService.getPolicyContainerMapByPolicyId(policyId);
        // No container mapping for the plan means nothing can be protected, so a single
        // POLICY_NOT_PROTECTED_ANY_CONTAINER result is recorded.
        if (policyList.isEmpty()) {
            logger.warn("createNotifyHandles failed, can not find protected container by policyId : " + policyId);
            resultList.add(new HypervisorEntityChangeResponseInfo(HypervisorEntityChangeResponseInfo.ChangeResponseStatus.POLICY_NOT_PROTECTED_ANY_CONTAINER));
            return false;
        }
        for (PolicyContainerMap policyContainerMap : policyList) {
            // Only VMware containers are recorded. The method still returns true when none of the
            // entries is VMware, leaving containersMap empty.
            if (policyContainerMap.getHypervisorType() != HypervisorType.VMWARE.getValue()) {
                continue;
            } else {
                containersMap.add(policyContainerMap.getContainerId());
            }
        }
        return true;
    }
    
    /**
     * Collect deploy or undeploy policies
     */
    private void collectDeployOrUndeployPolicy(){
        if (CollectionUtils.isNotEmpty(handlers)) {
            for(BaseNotifyForAutoProtectionHandler handler : handlers){
                deployPolicy.addAll(handler.getDeployPolicy());
                unDeployPolicy.addAll(handler.getUnDeployPolicy());
            }
        }
    }
    
    /**
     * deploy or un-deploy plans
     * @throws EdgeServiceFault
     */
    private void deployRelationPlan() throws EdgeServiceFault {
        // The merged sets must be filled before the plan lookups below read them.
        collectDeployOrUndeployPolicy();
        Set<Integer> deployPlanId = new HashSet<Integer>();
        List<Integer> reDeployPlanId = new ArrayList<Integer>();
        Map<Integer, UnifiedPolicy> planMap = new HashMap<Integer, UnifiedPolicy>();
        // Each plan is loaded once per id across both sets. For example, three entries for policy
        // 5 cause one loadUnifiedPolicyById(5) call.
        for (HypervisorPolicyMap deploy : deployPolicy) {
            if (!planMap.containsKey(deploy.getPolicyId())) {
                planMap.put(deploy.getPolicyId(), PolicyManagementServiceImpl.getInstance().loadUnifiedPolicyById(deploy.getPolicyId()));
            }
        }
        for (HypervisorPolicyMap deploy : unDeployPolicy) {
            if (!planMap.containsKey(deploy.getPolicyId())) {
                planMap.put(deploy.getPolicyId(), PolicyManagementServiceImpl.getInstance().loadUnifiedPolicyById(deploy.getPolicyId()));
            }
        }

        Map<Integer, List<ProtectedResourceIdentifier>> unDeployResourceMap = new HashMap<Integer, List<ProtectedResourceIdentifier>>();
        Map<Integer, List<ProtectedResourceIdentifier>> unDeploySpecialTaskMap = new HashMap<Integer, List<ProtectedResourceIdentifier>>();
        // Entries are split by the special-task flag. For example, (policy 5, entity 12, flag set)
        // and (policy 5, container 7, flag clear) yield unDeploySpecialTaskMap {5: [node 12]} and
        // unDeployResourceMap {5: [container_esx 7]}.
        for (HypervisorPolicyMap deploy : unDeployPolicy) {
            AutoProtectionResourceIdentifier identifier = new AutoProtectionResourceIdentifier();
            identifier.setId(deploy.getEntityId());
            if (!deploy.isUndeploySpecialTaskFlag()) {
                identifier.setType(deploy.isContainer()?ProtectedResourceType.container_esx:ProtectedResourceType.node);
                if (unDeployResourceMap.containsKey(deploy.getPolicyId())) {
                    unDeployResourceMap.get(deploy.getPolicyId()).add(identifier);
                } else {
                    List<ProtectedResourceIdentifier> nodes = new ArrayList<ProtectedResourceIdentifier>();
                    nodes.add(identifier);
                    unDeployResourceMap.put(deploy.getPolicyId(), nodes);
                }
            } else {
                identifier.setType(ProtectedResourceType.node);
                if (unDeploySpecialTaskMap.containsKey(deploy.getPolicyId())) {
                    unDeploySpecialTaskMap.get(deploy.getPolicyId()).add(identifier);
                } else {
                    List<ProtectedResourceIdentifier> nodes = new ArrayList<ProtectedResourceIdentifier>();
                    nodes.add(identifier);
                    unDeploySpecialTaskMap.put(deploy.getPolicyId(), nodes);
                }
            }
        }
        for (int policyId : unDeployResourceMap.keySet()) {
            // Each plan gets one unassign call covering all of its regular entries.
            policyService.unassignPolicy(planMap.get(policyId), unDeployResourceMap.get(policyId), 8);
        }
        for (int policyId : unDeploySpecialTaskMap.keySet()) {
            policyService.unassignPolicyTaskForAutoProtection(planMap.get(policyId), unDeploySpecialTaskMap.get(policyId));
        }
        // An entry with entity id 0 is not assigned and only queues its plan for redeploy. For
        // example, entries (5, 0) and (5, container 30) put 5 in reDeployPlanId, assign plan 5 to
        // container 30, and add 5 to deployPlanId.
        for (HypervisorPolicyMap deploy : deployPolicy) {
            if (deploy.getEntityId() == 0) {
                reDeployPlanId.add(deploy.getPolicyId());
                continue;
            }
            policyService.assignUnifiedPolicy(planMap.get(deploy.getPolicyId()), deploy.getEntityId(),
                    deploy.isContainer() ? ProtectedResourceType.container_esx : ProtectedResourceType.node,
                            8);
            deployPlanId.add(deploy.getPolicyId());
        }
        // The set ensures each assigned plan is deployed once, in this order: ASBU settings
        // deployment, status set to Deploying, then immediate deployment.
        for (int planId : deployPlanId) {
            ASBUDestinationManager.getInstance().doASBUSettingsDeployment(planMap.get(planId));
            policyService.updatePolicyStatus(planId, PlanStatus.Deploying);
            policyService.getPolicyDeploymentScheduler().doDeploymentNowByPlanId(planId);
        }
        // One redeployPolicies call covers all zero-entity entries. Since this is a list, a plan
        // id can appear more than once.
        if (reDeployPlanId.size() > 0) {
            policyService.redeployPolicies(6, reDeployPlanId);
        }
    }

}
