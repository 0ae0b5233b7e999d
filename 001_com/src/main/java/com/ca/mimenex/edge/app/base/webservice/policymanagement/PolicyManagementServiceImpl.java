package com.ca.mimenex.edge.app.base.webservice.policymanagement;

import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyContainerMapDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyHostMapDao;
import com.ca.mimenex.edge.app.base.appdaos.NodePlanRoleMap;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeployStatus;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.node.Node;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.BackupPolicy;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyContainerMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyHostMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.mimenex.edge.app.node.dao.IEdgeHostDao;
import com.mimenex.edge.app.node.dao.impl.EdgeHostDaoImpl;
import com.mimenex.edge.app.policy.dao.IEdgePolicyD2DRoleMapDao;
import com.mimenex.edge.app.policy.dao.IEdgePolicyJpaDao;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyContainerMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyD2DRoleMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyHostMapDaoImpl;

import java.util.ArrayList;
import java.util.List;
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
}
