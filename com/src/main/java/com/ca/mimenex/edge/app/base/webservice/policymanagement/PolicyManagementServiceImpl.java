package com.ca.mimenex.edge.app.base.webservice.policymanagement;

import com.ca.arcflash.instantvm.AutoProtecteeInfo;
import com.ca.arcflash.instantvm.HypervisorType;
import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;
import com.ca.arcflash.webservice.edge.data.policy.PolicyDeploymentError;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.appdaos.EdgePolicy;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyContainerMapDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyExcludeMapDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyHostMapDao;
import com.ca.mimenex.edge.app.base.appdaos.NodePlanRoleMap;
import com.ca.mimenex.edge.app.base.common.connection.IConnectionFactory;
import com.ca.mimenex.edge.app.base.common.connection.VSphereProxyConnection;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeployStatus;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentBaseTask.EntityType;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentBaseTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentScheduler;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyUnDeploymentTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan.ITaskDeployment;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.common.D2DRole;
import com.ca.mimenex.edge.app.base.webservice.contract.common.Utils;
import com.ca.mimenex.edge.app.base.webservice.contract.common.ValuePair;
import com.ca.mimenex.edge.app.base.webservice.contract.node.Node;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.BackupPolicy;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyContainerMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyDeployNodeType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyHostMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.ProtectedResourceIdentifier;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.ProtectedResourceType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.PlanStatus;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.PlanTaskType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityMap;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.mimenex.edge.app.node.dao.IEdgeHostDao;
import com.mimenex.edge.app.node.dao.impl.EdgeHostDaoImpl;
import com.mimenex.edge.app.policy.dao.IEdgePolicyD2DRoleMapDao;
import com.mimenex.edge.app.policy.dao.IEdgePolicyJpaDao;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyContainerMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyD2DRoleMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyExcludeMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyHostMapDaoImpl;
import com.mimenex.edge.app.vsphere.dao.IEdgeEsxJpaDao;
import com.mimenex.edge.app.vsphere.dao.IEdgeVsphereEntityHostMapDao;
import com.mimenex.edge.app.vsphere.dao.IEdgeVsphereEntityMapDao;
import com.mimenex.edge.app.vsphere.dao.impl.EdgeEsxDaoImpl;
import com.mimenex.edge.app.vsphere.dao.impl.EdgeVsphereEntityHostMapDaoImpl;
import com.mimenex.edge.app.vsphere.dao.impl.EdgeVsphereEntityMapDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Plans (as_edge_policy), the nodes they protect (as_edge_policy_host_map) and the nodes that
 * serve their tasks (as_edge_node_plan_role_map).
 */
public class PolicyManagementServiceImpl {

    private static final PolicyManagementServiceImpl instance = new PolicyManagementServiceImpl();

    private IEdgePolicyJpaDao policyDao = DaoFactory.getJPADao(EdgePolicyDaoImpl.class);

    private IEdgePolicyHostMapDao policyHostMapDao = DaoFactory.getJPADao(EdgePolicyHostMapDaoImpl.class);

    private IEdgePolicyD2DRoleMapDao roleMapDao = DaoFactory.getJPADao(EdgePolicyD2DRoleMapDaoImpl.class);

    private IEdgeHostDao hostDao = DaoFactory.getJPADao(EdgeHostDaoImpl.class);

    public static PolicyManagementServiceImpl getInstance() {
        return instance;
    }

    public PolicyDeploymentScheduler getPolicyDeploymentScheduler() {
        return PolicyDeploymentScheduler.getInstance();
    }

    /** The nodes the plan protects, with their uuid and VM instance uuid. */
    public List<Node> getNodesByPolicy(int policyId) {
        return EntityManagerHelper.inTransaction(() -> {
            List<Node> nodes = new ArrayList<Node>();
            for (PolicyHostMap map : policyHostMapDao.queryAllByPolicyId(policyId)) {
                EdgeHost host = hostDao.findById(map.getHostid());
                Node node = new Node();
                node.setD2DUUID(DaoFactory.getEncrypt().decryptString(host.getConnectionInfo().getUuid()));
                node.setVmInstanceUUID(host.getVmInstanceUuid());
                nodes.add(node);
            }
            return nodes;
        });
    }

    /** The plan's name, or null when there is no such plan. */
    public String getEdgePolicyName(int policyId) {
        UnifiedPolicy policy = loadUnifiedPolicyById(policyId);
        return policy == null ? null : policy.getName();
    }

    /**
     * The plan's settings, or null when there is no such plan. They are only the content flags,
     * read alike with or without the task settings.
     */
    public BackupPolicy getPolicyInfo(int policyId, boolean withTaskSettings) {
        UnifiedPolicy policy = loadUnifiedPolicyById(policyId);
        if (policy == null) {
            return null;
        }
        BackupPolicy backupPolicy = new BackupPolicy();
        backupPolicy.setContentFlag(policy.getContentFlag());
        return backupPolicy;
    }

    /** The nodes serving the plan task, with their roles; null when there are none. */
    public List<NodePlanRoleMap> getProxyListByTaskUuid(String taskUuid) {
        return EntityManagerHelper.inTransaction(() -> roleMapDao.queryByTaskUuid(taskUuid));
    }

    private static final AtomicLong lastTaskId = new AtomicLong();

    private IEdgePolicyContainerMapDao containerMapDao = DaoFactory.getJPADao(EdgePolicyContainerMapDaoImpl.class);

    /** A new job id for the activity log entries of one deployment run. */
    public static long getTaskId() {
        return lastTaskId.incrementAndGet();
    }

    /** Deletes the plan's role rows (e.g. its proxies), in the caller's transaction. */
    public void deleteD2DRoleByPolicyId(int policyId) throws EdgeServiceFault {
        roleMapDao.deleteByPolicyId(policyId);
    }

    /**
     * Over the plan's host and container maps: deploying while any is pending or deploying, else
     * failed when any failed, else deployed; 0 when the plan has no map.
     */
    public int getOverallDeployStatus(int policyId) {
        List<Integer> statuses = new ArrayList<Integer>();
        for (PolicyHostMap map : policyHostMapDao.queryAllByPolicyId(policyId)) {
            statuses.add(map.getDeploystatus());
        }
        for (PolicyContainerMap map : containerMapDao.queryByPolicyId(policyId)) {
            statuses.add(map.getDeployStatus());
        }
        if (statuses.contains(PolicyDeployStatus.ToBeDeployed) || statuses.contains(PolicyDeployStatus.Deploying)) {
            return PolicyDeployStatus.Deploying;
        }
        if (statuses.contains(PolicyDeployStatus.DeploymentFailed)) {
            return PolicyDeployStatus.DeploymentFailed;
        }
        return statuses.isEmpty() ? 0 : PolicyDeployStatus.DeployedSuccessfully;
    }

    /** The nodes serving the plan's tasks, with their roles. */
    public List<NodePlanRoleMap> getProxyListByPolicyId(int policyId) {
        return roleMapDao.queryByPolicyId(policyId);
    }

    /** The id of the plan with the global uuid, 0 when there is none. */
    public int getPolicyIdByGlobalUuid(String globalUuid) {
        List<Integer> ids = EntityManagerHelper.getEntityManager()
                .createQuery("SELECT t.id FROM UnifiedPolicy t WHERE t.globalUUID = :globalUuid", Integer.class)
                .setParameter("globalUuid", globalUuid).getResultList();
        return ids.isEmpty() ? 0 : ids.get(0);
    }

    /** Records the node as serving the plan task in the role, in the caller's transaction. */
    public void addPolicyD2DRoleMap(int policyId, int nodeId, D2DRole role, String taskUuid) {
        roleMapDao.addOrUpdate(policyId, nodeId, role.getValue(), taskUuid);
    }

    /** Deletes the role rows of the plan task, in the caller's transaction. */
    public void deleteD2DRoleByPlanTaskUUID(String taskUuid) throws EdgeServiceFault {
        roleMapDao.deleteByTaskUUID(taskUuid);
    }

    /** The deploy tasks of the batch whose plans hold the task type. */
    public List<PolicyDeploymentBaseTask> getDeploymentTasksByType(List<PolicyDeploymentBaseTask> taskList, PlanTaskType type) {
        return getTasksByType(taskList, PolicyDeploymentTask.class, type);
    }

    /** The removal tasks of the batch whose plans hold the task type. */
    public List<PolicyDeploymentBaseTask> getUnDeploymentTasksByType(List<PolicyDeploymentBaseTask> taskList, PlanTaskType type) {
        return getTasksByType(taskList, PolicyUnDeploymentTask.class, type);
    }

    private static List<PolicyDeploymentBaseTask> getTasksByType(List<PolicyDeploymentBaseTask> taskList,
            Class<? extends PolicyDeploymentBaseTask> taskClass, PlanTaskType type) {
        List<PolicyDeploymentBaseTask> tasks = new ArrayList<PolicyDeploymentBaseTask>();
        for (PolicyDeploymentBaseTask task : taskList) {
            if (taskClass.isInstance(task) && Utils.hasBit(task.getContentFlag(), type)) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * The tasks in groups that may be carried out as one, in batch order: same plan, same kind of
     * target and deployments with the same unique keys.
     */
    public Map<String, List<PolicyDeploymentBaseTask>> getMergedTasksByMergeKey(List<PolicyDeploymentBaseTask> taskList) {
        Map<String, List<PolicyDeploymentBaseTask>> groups = new LinkedHashMap<String, List<PolicyDeploymentBaseTask>>();
        for (PolicyDeploymentBaseTask task : taskList) {
            StringBuilder key = new StringBuilder("PolicyId: " + task.getPolicyId() + " EntityType: " + task.getEntityType());
            for (ITaskDeployment deployment : task.getDeployments()) {
                key.append(' ').append(deployment.getUniqueKey());
            }
            groups.computeIfAbsent(key.toString(), k -> new ArrayList<PolicyDeploymentBaseTask>()).add(task);
        }
        return groups;
    }

    /** The agent's policy type of a plan's VM backup on a vSphere proxy. */
    public static final int VSPHERE_BACKUP_POLICY_TYPE = 3;

    private IEdgeVsphereEntityMapDao entityMapDao = DaoFactory.getJPADao(EdgeVsphereEntityMapDaoImpl.class);

    private IEdgeVsphereEntityHostMapDao entityHostMapDao = DaoFactory.getJPADao(EdgeVsphereEntityHostMapDaoImpl.class);

    private IEdgeEsxJpaDao esxDao = DaoFactory.getJPADao(EdgeEsxDaoImpl.class);

    /** How a proxy node is reached. */
    public static class D2DConnectInfo {
        private final int hostId;

        private final String hostName;

        public D2DConnectInfo(int hostId, String hostName) {
            this.hostId = hostId;
            this.hostName = hostName;
        }

        public int getHostId() {
            return hostId;
        }

        public String getHostName() {
            return hostName;
        }
    }

    /** Null when the console holds no connection info for the node. */
    public D2DConnectInfo getD2DConnectInfo(int hostId) {
        EdgeHost host = hostDao.findById(hostId);
        return host == null || host.getConnectionInfo() == null ? null : new D2DConnectInfo(hostId, host.getRhostname());
    }

    /**
     * Drops the plan's host map rows of VMs it reached through a container when the VM no longer
     * lies under any of the plan's containers.
     */
    public void deleteNotAutoProtectedVMByPolicyId(int policyId) {
        Set<Integer> underContainers = new HashSet<Integer>();
        for (PolicyContainerMap container : containerMapDao.queryByPolicyId(policyId)) {
            for (VsphereEntityMap child : entityMapDao.queryAllChildByContainerId(container.getContainerId())) {
                underContainers.add(child.getEntityId());
            }
        }
        for (PolicyHostMap map : policyHostMapDao.queryAllByPolicyIdAndNodeType(policyId, PolicyDeployNodeType.CONTAINER_ESX.getValue())) {
            if (!underContainers.contains(entityHostMapDao.queryEntityIdByHostID(map.getHostid()))) {
                policyHostMapDao.deleteByHostIdAndNodeType(map.getHostid(), policyId, PolicyDeployNodeType.CONTAINER_ESX.getValue());
            }
        }
    }

    /**
     * The plan's protected containers that lie under the container: the proxy leaves them out of
     * the container, as each is protected on its own.
     */
    public Set<AutoProtecteeInfo> getNeedExcludeEntitiesForContainer(int containerId, List<Integer> protectedContainers) {
        Set<AutoProtecteeInfo> excludes = new HashSet<AutoProtecteeInfo>();
        for (VsphereEntityMap child : entityMapDao.queryAllChildByContainerId(containerId)) {
            if (protectedContainers.contains(child.getEntityId())) {
                excludes.add(new AutoProtecteeInfo(child.getEsx().getUuid()));
            }
        }
        return excludes;
    }

    /**
     * Puts the plan on its vSphere proxy: on the VMs of the NODE pairs (host ids) and on the
     * containers of the AUTO_PROTECTION_ESX pairs (entity ids) with their VMs and exclude sets.
     * Fails when the proxy cannot be reached.
     */
    public List<PolicyDeploymentError> deployPolicyForAutoProtection(List<ValuePair<Integer, Integer>> entities, UnifiedPolicy plan,
            Map<Integer, Set<Integer>> vmsForContainer, Map<Integer, Set<AutoProtecteeInfo>> excludesForContainer) throws EdgeServiceFault {
        List<String> vms = new ArrayList<String>();
        Map<String, List<String>> containerVms = new HashMap<String, List<String>>();
        Map<String, Set<AutoProtecteeInfo>> containerExcludes = new HashMap<String, Set<AutoProtecteeInfo>>();
        for (ValuePair<Integer, Integer> entity : entities) {
            if (entity.getKey() == EntityType.NODE.getValue()) {
                vms.add(vmInstanceUuid(entity.getValue()));
            } else {
                String containerUuid = esxDao.findById(entity.getValue()).getUuid();
                List<String> uuids = new ArrayList<String>();
                for (int vm : vmsForContainer.get(entity.getValue())) {
                    uuids.add(vmInstanceUuid(vm));
                }
                containerVms.put(containerUuid, uuids);
                containerExcludes.put(containerUuid, excludesForContainer.get(entity.getValue()));
            }
        }
        VSphereBackupConfiguration config = plan.getVSphereBackupConfiguration();
        try (VSphereProxyConnection connection = EdgeFactory.getBean(IConnectionFactory.class)
                .createVSphereProxyConnection(config.getvSphereProxy().getVSphereProxyHostID())) {
            return connection.getService().deployPolicy(VSPHERE_BACKUP_POLICY_TYPE, plan.getUuid(), config.getPlanTaskUUID(), vms,
                    containerVms, containerExcludes);
        }
    }

    /**
     * Takes the plans of the policy type off the VMs and containers of the pairs on the proxy. A
     * proxy that cannot be reached gives one error for the whole plan.
     */
    public List<PolicyDeploymentError> removePolicyForAutoProtection(D2DConnectInfo proxy, int policyType, boolean keepSettings,
            List<ValuePair<Integer, Integer>> entities) {
        List<String> vms = new ArrayList<String>();
        List<String> containers = new ArrayList<String>();
        for (ValuePair<Integer, Integer> entity : entities) {
            if (entity.getKey() == EntityType.NODE.getValue()) {
                vms.add(vmInstanceUuid(entity.getValue()));
            } else {
                containers.add(esxDao.findById(entity.getValue()).getUuid());
            }
        }
        try (VSphereProxyConnection connection = EdgeFactory.getBean(IConnectionFactory.class).createVSphereProxyConnection(proxy.getHostId())) {
            return connection.getService().removePolicy(policyType, keepSettings, vms, containers);
        } catch (EdgeServiceFault e) {
            PolicyDeploymentError error = new PolicyDeploymentError();
            error.setNodeName(proxy.getHostName());
            error.setErrorCode(e.getFaultInfo().getCode());
            List<PolicyDeploymentError> errors = new ArrayList<PolicyDeploymentError>();
            errors.add(error);
            return errors;
        }
    }

    private String vmInstanceUuid(int hostId) {
        return hostDao.findById(hostId).getVmInstanceUuid();
    }

    // Assigning and unassigning write the plan's node (host) and container maps as pending; the
    // deployment scheduler deploys or removes the plan for each pending row (unassigning starts it).

    /** Deploy reason of a map row: remove the plan from the node or container (see UndeployTaskRunner). */
    public static final int DEPLOY_REASON_REMOVE = 2;

    /** The policy type of the plans' node maps. */
    public static final int PLAN_POLICY_TYPE = 6;

    private static final String UPDATE_STATUS = "UPDATE UnifiedPolicy p SET p.status = :status WHERE p.id = :id";

    private IEdgePolicyExcludeMapDao excludeMapDao = DaoFactory.getJPADao(EdgePolicyExcludeMapDaoImpl.class);

    /** The plans that use the node as a proxy (in a role, or as their vSphere proxy), by plan id. */
    public List<EdgePolicy> getPolicyListByProxyId(int proxyId) {
        return EntityManagerHelper.inTransaction(() -> {
            Map<Integer, EdgePolicy> plans = new TreeMap<Integer, EdgePolicy>();
            for (NodePlanRoleMap role : roleMapDao.queryByProxyId(proxyId)) {
                UnifiedPolicy plan = policyDao.findById(role.getPlanId());
                if (plan != null) {
                    plans.put(plan.getId(), new EdgePolicy(plan.getName()));
                }
            }
            for (UnifiedPolicy plan : EntityManagerHelper.getEntityManager().createQuery("SELECT p FROM UnifiedPolicy p", UnifiedPolicy.class).getResultList()) {
                VSphereBackupConfiguration config = plan.getVSphereBackupConfiguration();
                if (config != null && config.getvSphereProxy() != null && config.getvSphereProxy().getVSphereProxyHostID() == proxyId) {
                    plans.put(plan.getId(), new EdgePolicy(plan.getName()));
                }
            }
            return new ArrayList<EdgePolicy>(plans.values());
        });
    }

    public List<PolicyContainerMap> getPolicyContainerMapByPolicyId(int policyId) {
        return EntityManagerHelper.inTransaction(() -> containerMapDao.queryByPolicyId(policyId));
    }

    public UnifiedPolicy loadUnifiedPolicyById(int policyId) {
        return EntityManagerHelper.inTransaction(() -> policyDao.findById(policyId));
    }

    /** The node's map row, or null. */
    public PolicyHostMap getPolicyHostMapByHostId(int hostId) {
        return EntityManagerHelper.inTransaction(() -> policyHostMapDao.queryByHostId(hostId));
    }

    /** Marks the plan pending deployment to the node or vSphere container. */
    public void assignUnifiedPolicy(UnifiedPolicy plan, int entityId, ProtectedResourceType type, int deployReason) {
        EntityManagerHelper.inTransaction(() -> {
            if (type == ProtectedResourceType.container_esx) {
                containerMapDao.addOrUpdate(entityId, plan.getId(), HypervisorType.VMWARE.getValue(), PolicyDeployStatus.ToBeDeployed, deployReason, 0, 0, 1, null);
            } else {
                policyHostMapDao.addOrUpdate(entityId, PLAN_POLICY_TYPE, plan.getId(), PolicyDeployStatus.ToBeDeployed, 0, deployReason, 0, 1, null,
                        PolicyDeployNodeType.NODE.getValue());
            }
            return null;
        });
    }

    /** Removes the plan from the nodes and containers it has maps for: marks them pending removal and starts their deployment. */
    public void unassignPolicy(UnifiedPolicy plan, List<ProtectedResourceIdentifier> resources, int deployFlags) throws EdgeServiceFault {
        EntityManagerHelper.inTransaction(() -> {
            for (ProtectedResourceIdentifier resource : resources) {
                if (resource.getType() == ProtectedResourceType.container_esx) {
                    containerMapDao.updateFlagsReason(resource.getId(), plan.getId(), HypervisorType.VMWARE.getValue(), deployFlags, DEPLOY_REASON_REMOVE);
                } else {
                    policyHostMapDao.updateFlagsReason(resource.getId(), plan.getId(), -1, deployFlags, DEPLOY_REASON_REMOVE);
                }
            }
            return null;
        });
        getPolicyDeploymentScheduler().doDeploymentNowByPlanId(plan.getId());
    }

    /**
     * Removes the plan from VM nodes it reached through a container, whether or not they still have
     * a map row for it (a node mapped to another plan is left to that plan), and starts the removal.
     */
    public void unassignPolicyTaskForAutoProtection(UnifiedPolicy plan, List<ProtectedResourceIdentifier> nodes) throws EdgeServiceFault {
        EntityManagerHelper.inTransaction(() -> {
            for (ProtectedResourceIdentifier node : nodes) {
                PolicyHostMap map = policyHostMapDao.queryByHostId(node.getId());
                if (map == null || map.getPolicyid() == plan.getId()) {
                    policyHostMapDao.addOrUpdate(node.getId(), PLAN_POLICY_TYPE, plan.getId(), PolicyDeployStatus.ToBeDeployed, 0, DEPLOY_REASON_REMOVE, 0, 1,
                            null, PolicyDeployNodeType.CONTAINER_ESX.getValue());
                }
            }
            return null;
        });
        getPolicyDeploymentScheduler().doDeploymentNowByPlanId(plan.getId());
    }

    /** Marks every map row of the plans pending again with the reason and starts their deployment. */
    public void redeployPolicies(int deployReason, List<Integer> planIds) throws EdgeServiceFault {
        for (int planId : planIds) {
            EntityManagerHelper.inTransaction(() -> {
                for (PolicyContainerMap map : containerMapDao.queryByPolicyId(planId)) {
                    containerMapDao.updateFlagsReason(map.getContainerId(), planId, map.getHypervisorType(), map.getDeployFlags(), deployReason);
                }
                for (PolicyHostMap map : policyHostMapDao.queryAllByPolicyId(planId)) {
                    policyHostMapDao.updateFlagsReason(map.getHostid(), planId, -1, map.getDeployflags(), deployReason);
                }
                return null;
            });
            updatePolicyStatus(planId, PlanStatus.Deploying);
            getPolicyDeploymentScheduler().doDeploymentNowByPlanId(planId);
        }
    }

    public void updatePolicyStatus(int planId, PlanStatus status) {
        EntityManagerHelper.inTransaction(() -> EntityManagerHelper.getEntityManager().createQuery(UPDATE_STATUS)
                .setParameter("status", status).setParameter("id", planId).executeUpdate());
    }

    /**
     * Deletes the node's map row for the plan: only a row the plan reached through a container
     * when autoProtectedOnly, else any. hypervisorType is the container's (HypervisorType ordinal);
     * vSphere containers are the only ones.
     */
    public void deletePolicyHostMapForAutoProtection(int policyId, int hostId, int hypervisorType, boolean autoProtectedOnly) {
        EntityManagerHelper.inTransaction(() -> {
            if (autoProtectedOnly) {
                policyHostMapDao.deleteByHostIdAndNodeType(hostId, policyId, PolicyDeployNodeType.CONTAINER_ESX.getValue());
            } else {
                policyHostMapDao.deleteByHostIdAndPolicyId(hostId, policyId);
            }
            return null;
        });
    }

    /** Leaves the vSphere entity out of the plan's auto-protection. */
    public void saveExcludeMap(int esxId, int policyId, int hypervisorType) {
        EntityManagerHelper.inTransaction(() -> {
            excludeMapDao.addOrUpdate(esxId, policyId, hypervisorType);
            return null;
        });
    }
}
