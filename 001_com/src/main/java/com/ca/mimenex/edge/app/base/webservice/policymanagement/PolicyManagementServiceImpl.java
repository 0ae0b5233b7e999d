package com.ca.mimenex.edge.app.base.webservice.policymanagement;

import com.ca.arcflash.instantvm.HypervisorType;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.appdaos.EdgePolicy;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyContainerMapDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyExcludeMapDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyHostMapDao;
import com.ca.mimenex.edge.app.base.appdaos.NodePlanRoleMap;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeployStatus;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentScheduler;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.node.Node;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.BackupPolicy;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyContainerMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyDeployNodeType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyHostMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.ProtectedResourceIdentifier;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.ProtectedResourceType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.PlanStatus;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

    /** The nodes the plan protects, with their uuid and VM instance uuid. */
    public List<Node> getNodesByPolicy(int policyId) {
        List<Node> nodes = new ArrayList<Node>();
        for (PolicyHostMap map : policyHostMapDao.queryAllByPolicyId(policyId)) {
            EdgeHost host = hostDao.findById(map.getHostid());
            Node node = new Node();
            node.setD2DUUID(DaoFactory.getEncrypt().decryptString(host.getConnectionInfo().getUuid()));
            node.setVmInstanceUUID(host.getVmInstanceUuid());
            nodes.add(node);
        }
        return nodes;
    }

    /** The plan's name, or null when there is no such plan. */
    public String getEdgePolicyName(int policyId) {
        UnifiedPolicy policy = policyDao.findById(policyId);
        return policy == null ? null : policy.getName();
    }

    /**
     * The plan's settings, or null when there is no such plan. They are only the content flags,
     * read alike with or without the task settings.
     */
    public BackupPolicy getPolicyInfo(int policyId, boolean withTaskSettings) {
        UnifiedPolicy policy = policyDao.findById(policyId);
        if (policy == null) {
            return null;
        }
        BackupPolicy backupPolicy = new BackupPolicy();
        backupPolicy.setContentFlag(policy.getContentFlag());
        return backupPolicy;
    }

    /** The nodes serving the plan task, with their roles; null when there are none. */
    public List<NodePlanRoleMap> getProxyListByTaskUuid(String taskUuid) {
        return roleMapDao.queryByTaskUuid(taskUuid);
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

    // Assigning and unassigning write the plan's node (host) and container maps as pending; the
    // deployment scheduler deploys or removes the plan for each pending row.

    /** Deploy status of a map row the deployment scheduler has still to handle. */
    public static final int DEPLOY_STATUS_PENDING = 1;

    /** Deploy reason of a map row: remove the plan from the node or container (see UndeployTaskRunner). */
    public static final int DEPLOY_REASON_REMOVE = 2;

    /** The policy type of the plans' node maps. */
    private static final int PLAN_POLICY_TYPE = 6;

    private static final String UPDATE_STATUS = "UPDATE UnifiedPolicy p SET p.status = :status WHERE p.id = :id";

    private IEdgePolicyExcludeMapDao excludeMapDao = DaoFactory.getJPADao(EdgePolicyExcludeMapDaoImpl.class);

        public PolicyDeploymentScheduler getPolicyDeploymentScheduler() {
        return PolicyDeploymentScheduler.getInstance();
    }

    /** The plans that use the node as a proxy, by plan id. */
    public List<EdgePolicy> getPolicyListByProxyId(int proxyId) {
        return EntityManagerHelper.inTransaction(() -> {
            Map<Integer, EdgePolicy> plans = new TreeMap<Integer, EdgePolicy>();
            for (NodePlanRoleMap role : roleMapDao.queryByProxyId(proxyId)) {
                UnifiedPolicy plan = policyDao.findById(role.getPlanId());
                if (plan != null) {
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
                containerMapDao.addOrUpdate(entityId, plan.getId(), HypervisorType.VMWARE.getValue(), DEPLOY_STATUS_PENDING, deployReason, 0, 0, 1, null);
            } else {
                policyHostMapDao.addOrUpdate(entityId, PLAN_POLICY_TYPE, plan.getId(), DEPLOY_STATUS_PENDING, 0, deployReason, 0, 1, null,
                        PolicyDeployNodeType.NODE.getValue());
            }
            return null;
        });
    }

    /** Marks the plan pending removal from the nodes and containers it has maps for. */
    public void unassignPolicy(UnifiedPolicy plan, List<ProtectedResourceIdentifier> resources, int deployFlags) {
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
    }

    /**
     * Marks the plan pending removal from VM nodes it reached through a container, whether or not
     * they still have a map row for it; a node mapped to another plan is left to that plan.
     */
    public void unassignPolicyTaskForAutoProtection(UnifiedPolicy plan, List<ProtectedResourceIdentifier> nodes) {
        EntityManagerHelper.inTransaction(() -> {
            for (ProtectedResourceIdentifier node : nodes) {
                PolicyHostMap map = policyHostMapDao.queryByHostId(node.getId());
                if (map == null || map.getPolicyid() == plan.getId()) {
                    policyHostMapDao.addOrUpdate(node.getId(), PLAN_POLICY_TYPE, plan.getId(), DEPLOY_STATUS_PENDING, 0, DEPLOY_REASON_REMOVE, 0, 1,
                            null, PolicyDeployNodeType.CONTAINER_ESX.getValue());
                }
            }
            return null;
        });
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
