package com.ca.mimenex.edge.app.base.webservice.policymanagement;

import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyContainerMapDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyHostMapDao;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeployStatus;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyContainerMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyHostMap;
import com.mimenex.edge.app.policy.dao.IEdgePolicyD2DRoleMapDao;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyContainerMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyD2DRoleMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyHostMapDaoImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The console's plan management service (one instance).
 */
public class PolicyManagementServiceImpl {

    private static final PolicyManagementServiceImpl instance = new PolicyManagementServiceImpl();

    public static PolicyManagementServiceImpl getInstance() {
        return instance;
    }

    // ---- plan deployment (issue 6) ----

    private static final AtomicLong lastTaskId = new AtomicLong();

    private IEdgePolicyD2DRoleMapDao d2dRoleMapDao = DaoFactory.getJPADao(EdgePolicyD2DRoleMapDaoImpl.class);

    private IEdgePolicyHostMapDao hostMapDao = DaoFactory.getJPADao(EdgePolicyHostMapDaoImpl.class);

    private IEdgePolicyContainerMapDao containerMapDao = DaoFactory.getJPADao(EdgePolicyContainerMapDaoImpl.class);

    /** A new job id for the activity log entries of one deployment run. */
    public static long getTaskId() {
        return lastTaskId.incrementAndGet();
    }

    /** Deletes the plan's role rows (e.g. its proxies), in the caller's transaction. */
    public void deleteD2DRoleByPolicyId(int policyId) throws EdgeServiceFault {
        d2dRoleMapDao.deleteByPolicyId(policyId);
    }

    /**
     * Over the plan's host and container maps: deploying while any is pending or deploying, else
     * failed when any failed, else deployed; 0 when the plan has no map.
     */
    public int getOverallDeployStatus(int policyId) {
        List<Integer> statuses = new ArrayList<Integer>();
        for (PolicyHostMap map : hostMapDao.queryAllByPolicyId(policyId)) {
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
