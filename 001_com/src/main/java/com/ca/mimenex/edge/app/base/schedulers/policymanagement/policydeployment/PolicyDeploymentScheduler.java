package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment;

import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyContainerMapDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyExcludeMapDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyHostMapDao;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.deploytaskrunner.DeployTaskRunner;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.deploytaskrunner.UndeployTaskRunner;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.interfaces.ITaskPreprocessor;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan.TaskDeploymentFactory;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.node.EdgeEsxVmInfo;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyContainerMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyExcludeMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyHostMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.ca.mimenex.edge.app.base.webservice.node.NodeEsxServiceImpl;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.mimenex.edge.app.policy.dao.IEdgePolicyJpaDao;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyContainerMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyExcludeMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyHostMapDaoImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs a plan's pending changes (maps with deploy status 1) at once, in the calling thread.
 */
public class PolicyDeploymentScheduler {
    private static final Logger logger = Logger.getLogger(PolicyDeploymentScheduler.class);

    private static final PolicyDeploymentScheduler instance = new PolicyDeploymentScheduler();

    private IEdgePolicyJpaDao policyDao = DaoFactory.getJPADao(EdgePolicyDaoImpl.class);

    private IEdgePolicyHostMapDao hostMapDao = DaoFactory.getJPADao(EdgePolicyHostMapDaoImpl.class);

    private IEdgePolicyContainerMapDao containerMapDao = DaoFactory.getJPADao(EdgePolicyContainerMapDaoImpl.class);

    private IEdgePolicyExcludeMapDao excludeMapDao = DaoFactory.getJPADao(EdgePolicyExcludeMapDaoImpl.class);

    private NodeEsxServiceImpl esxService = new NodeEsxServiceImpl();

    public static PolicyDeploymentScheduler getInstance() {
        return instance;
    }

    /**
     * One task per pending node map and per pending container map, marked deploying; the batch
     * goes through the preprocessors, then each task through its runner.
     */
    public void doDeploymentNowByPlanId(int planId) throws EdgeServiceFault {
        List<PolicyDeploymentBaseTask> tasks = new ArrayList<PolicyDeploymentBaseTask>();
        try {
            EntityManagerHelper.beginTransaction();
            UnifiedPolicy plan = policyDao.findById(planId);
            if (plan == null) {
                logger.warn("no plan " + planId + " to deploy");
                return;
            }
            for (PolicyHostMap map : hostMapDao.queryAllByPolicyId(planId)) {
                if (map.getDeploystatus() == PolicyDeployStatus.ToBeDeployed) {
                    tasks.add(createTask(plan, map.getHostid(), PolicyDeploymentBaseTask.EntityType.NODE, null,
                            map.getDeployreason(), map.getDeployflags()));
                    hostMapDao.updateDeployStatus(map.getHostid(), planId, -1, PolicyDeployStatus.Deploying);
                }
            }
            for (PolicyContainerMap map : containerMapDao.queryByPolicyId(planId)) {
                if (map.getDeployStatus() == PolicyDeployStatus.ToBeDeployed) {
                    PolicyDeployEntity container = new PolicyDeployEntity();
                    container.setEntityId(map.getContainerId());
                    container.setEntityType(PolicyDeploymentBaseTask.EntityType.AUTO_PROTECTION_ESX);
                    List<PolicyDeployEntity> entities = new ArrayList<PolicyDeployEntity>();
                    entities.add(container);
                    entities.addAll(containerVms(planId, map));
                    tasks.add(createTask(plan, 0, PolicyDeploymentBaseTask.EntityType.AUTO_PROTECTION_ESX, entities,
                            map.getDeployReason(), map.getDeployFlags()));
                    containerMapDao.updateDeployStatus(map.getContainerId(), planId, map.getHypervisorType(), PolicyDeployStatus.Deploying);
                }
            }
            EntityManagerHelper.commitTransaction();
        } finally {
            // nothing is left pending when the plan is gone or reading the maps failed
            EntityManagerHelper.rollbackTransaction();
            EntityManagerHelper.closeEntityManager();
        }

        for (ITaskPreprocessor preprocessor : TaskDeploymentFactory.createTaskPreprocessors(tasks)) {
            preprocessor.process(tasks);
        }
        for (PolicyDeploymentBaseTask task : tasks) {
            if (task instanceof PolicyUnDeploymentTask) {
                new UndeployTaskRunner().run(task);
            } else {
                new DeployTaskRunner().run(task);
            }
        }
    }

    /** The container's VMs, each an entity of the container with the VM's host id, but the plan's excluded ones. */
    private List<PolicyDeployEntity> containerVms(int planId, PolicyContainerMap map) {
        List<Integer> excluded = new ArrayList<Integer>();
        for (PolicyExcludeMap exclude : excludeMapDao.queryByPolicyId(planId, map.getHypervisorType())) {
            excluded.add(exclude.getContainerId());
        }
        List<PolicyDeployEntity> vms = new ArrayList<PolicyDeployEntity>();
        for (EdgeEsxVmInfo vm : esxService.getVMListByContainer(map.getContainerId())) {
            if (!excluded.contains(esxService.getEsxIdByHostId(vm.getHostId()))) {
                PolicyDeployEntity entity = new PolicyDeployEntity();
                entity.setEntityId(map.getContainerId());
                entity.setEntityType(PolicyDeploymentBaseTask.EntityType.AUTO_PROTECTION_ESX);
                entity.setHostId(vm.getHostId());
                vms.add(entity);
            }
        }
        return vms;
    }

    /** Deploy reason 2 removes the plan from the target; any other reason deploys it. */
    private PolicyDeploymentBaseTask createTask(UnifiedPolicy plan, int hostId, PolicyDeploymentBaseTask.EntityType entityType,
            List<PolicyDeployEntity> entities, int deployReason, int deployFlags) {
        PolicyDeploymentBaseTask task;
        if (deployReason == 2) {
            PolicyUnDeploymentTask undeployTask = new PolicyUnDeploymentTask();
            undeployTask.setUnDeployContent(plan);
            task = undeployTask;
        } else {
            PolicyDeploymentTask deployTask = new PolicyDeploymentTask();
            deployTask.setDeployContent(plan);
            task = deployTask;
        }
        task.setPolicyId(plan.getId());
        task.setHostId(hostId);
        task.setEntityType(entityType);
        task.setTaskParameters(entities);
        task.setDeployReason(deployReason);
        task.setDeployFlags(deployFlags);
        task.setContentFlag(plan.getContentFlag());
        task.setDeployments(TaskDeploymentFactory.create(plan));
        return task;
    }
}
