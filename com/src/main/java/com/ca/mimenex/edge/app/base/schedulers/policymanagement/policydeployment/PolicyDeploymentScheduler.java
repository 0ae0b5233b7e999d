/*
 * Turns a plan's pending host and container map rows into deployment tasks and runs them in the
 * calling thread. One transaction reads the plan and maps, builds a task per pending row and marks
 * node rows deploying. After it closes, the preprocessors trim the batch and dropped node tasks go
 * back to pending. Each remaining task then runs through a new runner. For removal tasks, each
 * deployment is wrapped in RemovalRecorder, and the combined result decides whether rows are
 * deleted or marked failed. Each status change after the first transaction uses its own short
 * transaction through inTransaction.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment;

import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyContainerMapDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyExcludeMapDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyHostMapDao;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.deploytaskrunner.DeployTaskRunner;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.deploytaskrunner.UndeployTaskRunner;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.interfaces.ITaskPreprocessor;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan.ITaskDeployment;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan.TaskDeploymentFactory;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.node.EdgeEsxVmInfo;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyContainerMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyExcludeMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyHostMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.TaskType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.ca.mimenex.edge.app.base.webservice.node.NodeEsxServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.policymanagement.PolicyManagementServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.policymanagement.PolicyUtil;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.mimenex.edge.app.policy.dao.IEdgePolicyJpaDao;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyContainerMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyExcludeMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyHostMapDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Runs a plan's pending changes (maps with deploy status 1) at once, in the calling thread.
 */
public class PolicyDeploymentScheduler {
    private static final Logger logger = Logger.getLogger(PolicyDeploymentScheduler.class);

    /**
     * The single shared instance. Per-run state lives only in the local variables of
     * doDeploymentNowByPlanId, never in fields.
     */
    private static final PolicyDeploymentScheduler instance = new PolicyDeploymentScheduler();

    private IEdgePolicyJpaDao policyDao = DaoFactory.getJPADao(EdgePolicyDaoImpl.class);

    private IEdgePolicyHostMapDao hostMapDao = DaoFactory.getJPADao(EdgePolicyHostMapDaoImpl.class);

    private IEdgePolicyContainerMapDao containerMapDao = DaoFactory.getJPADao(EdgePolicyContainerMapDaoImpl.class);

    private IEdgePolicyExcludeMapDao excludeMapDao = DaoFactory.getJPADao(EdgePolicyExcludeMapDaoImpl.class);

    /**
     * Used only by containerVms, to list a container's VMs and to map each VM's host to its ESX
     * id.
     */
    private NodeEsxServiceImpl esxService = new NodeEsxServiceImpl();

    public static PolicyDeploymentScheduler getInstance() {
        return instance;
    }

    /**
     * One task per pending node map, marked deploying, and per pending container map, marked
     * deploying when its task runs, so each container gets its own result; the batch goes through
     * the preprocessors, then each task through its runner. No row is left deploying by a removal,
     * and a task a preprocessor holds back is pending again, so a later run deploys it.
     */
    public void doDeploymentNowByPlanId(int planId) throws EdgeServiceFault {
        // Tasks in the order they are built: all node tasks first, then all container tasks.
        List<PolicyDeploymentBaseTask> tasks = new ArrayList<PolicyDeploymentBaseTask>();
        // Links each container task to its map row. Lookups match the task object itself, because
        // PolicyDeploymentBaseTask does not override equals or hashCode.
        Map<PolicyDeploymentBaseTask, PolicyContainerMap> containers = new HashMap<PolicyDeploymentBaseTask, PolicyContainerMap>();
        try {
            // The node rows are marked deploying in the same transaction that reads them. So they
            // become deploying only once the whole batch has been built and committed.
            EntityManagerHelper.beginTransaction();
            UnifiedPolicy plan = policyDao.findById(planId);
            // An unknown plan id returns before any task is built, so no preprocessor or runner is
            // called.
            if (plan == null) {
                logger.warn("no plan " + planId + " to deploy");
                return;
            }
            for (PolicyHostMap map : hostMapDao.queryAllByPolicyId(planId)) {
                // Rows in any other status, for example 2 (deploying) or 4 (failed), are skipped.
                // This keeps a row marked deploying by an earlier run from being picked up again.
                if (map.getDeploystatus() == PolicyDeployStatus.ToBeDeployed) {
                    tasks.add(createTask(plan, map.getHostid(), PolicyDeploymentBaseTask.EntityType.NODE, null,
                            map.getDeployreason(), map.getDeployflags()));
                    hostMapDao.updateDeployStatus(map.getHostid(), planId, -1, PolicyDeployStatus.Deploying);
                }
            }
            for (PolicyContainerMap map : containerMapDao.queryByPolicyId(planId)) {
                // Container rows are not marked here. They stay pending until their task is about
                // to run, so a held-back container task needs no reset.
                if (map.getDeployStatus() == PolicyDeployStatus.ToBeDeployed) {
                    // The first entity stands for the container itself and has no host id set. The
                    // container's VMs follow it in the list.
                    PolicyDeployEntity container = new PolicyDeployEntity();
                    container.setEntityId(map.getContainerId());
                    container.setEntityType(PolicyDeploymentBaseTask.EntityType.AUTO_PROTECTION_ESX);
                    List<PolicyDeployEntity> entities = new ArrayList<PolicyDeployEntity>();
                    entities.add(container);
                    entities.addAll(containerVms(planId, map));
                    // Container tasks use host id 0; their targets are the entities passed as task
                    // parameters.
                    PolicyDeploymentBaseTask task = createTask(plan, 0, PolicyDeploymentBaseTask.EntityType.AUTO_PROTECTION_ESX, entities,
                            map.getDeployReason(), map.getDeployFlags());
                    tasks.add(task);
                    containers.put(task, map);
                }
            }
            EntityManagerHelper.commitTransaction();
        } finally {
            // nothing is left pending when the plan is gone or reading the maps failed
            EntityManagerHelper.rollbackTransaction();
            EntityManagerHelper.closeEntityManager();
        }

        // Snapshot of the batch before preprocessing. Removing the surviving tasks from it leaves
        // only the ones a preprocessor dropped. Tasks a preprocessor added are not in the
        // snapshot, so they are never reset.
        List<PolicyDeploymentBaseTask> heldBack = new ArrayList<PolicyDeploymentBaseTask>(tasks);
        // The factory chooses the preprocessors for this batch. Each one in turn sees, and may
        // change, the same list.
        for (ITaskPreprocessor preprocessor : TaskDeploymentFactory.createTaskPreprocessors(tasks)) {
            preprocessor.process(tasks);
        }
        heldBack.removeAll(tasks);
        // Each dropped node row goes from deploying back to pending. setHostStatus changes the row
        // only while it is still deploying for this plan.
        for (PolicyDeploymentBaseTask task : heldBack) {
            // a container's row is marked only when its task runs
            EntityManagerHelper.inTransaction(() -> setHostStatus(planId, task.getHostId(), PolicyDeployStatus.ToBeDeployed));
        }
        for (PolicyDeploymentBaseTask task : tasks) {
            // Null for node tasks, and for any task object that a preprocessor put in the batch
            // rather than one built above.
            PolicyContainerMap container = containers.get(task);
            if (container != null) {
                // Marked deploying only now, just before its runner starts, so a container whose
                // task never runs keeps its pending status.
                EntityManagerHelper.inTransaction(() -> setContainerStatus(planId, container, PolicyDeployStatus.Deploying));
            }
            if (task instanceof PolicyUnDeploymentTask) {
                // A one-element array lets the wrappers and this method share a single flag. It
                // starts true, and a recorded removal can only turn it false.
                boolean[] removed = { true };
                // Replaces every element of the task's deployment list in place, so the runner
                // calls the wrappers instead of the originals.
                task.getDeployments().replaceAll(deployment -> new RemovalRecorder(deployment, removed));
                new UndeployTaskRunner().run(task);
                // Example: two deployments that return true and false leave removed false, giving
                // status 4 (failed). All true, or no removal called at all, gives 0, which deletes
                // the rows.
                int status = removed[0] ? 0 : PolicyDeployStatus.DeploymentFailed;
                // For a container task only its row is updated. For a node task, every node id
                // that PolicyUtil returns for the task is updated, all in one transaction.
                EntityManagerHelper.inTransaction(() -> {
                    if (container != null) {
                        return setContainerStatus(planId, container, status);
                    }
                    for (int hostId : PolicyUtil.getAllNodeIdsByDeploymentTask(task)) {
                        setHostStatus(planId, hostId, status);
                    }
                    return null;
                });
            } else {
                // After a deploy task runs, this method changes no row status.
                new DeployTaskRunner().run(task);
            }
        }
    }

    /** The container's VMs, each an entity of the container with the VM's host id, but the plan's excluded ones. */
    private List<PolicyDeployEntity> containerVms(int planId, PolicyContainerMap map) {
        // Container ids from the plan's exclude rows for this container's hypervisor type. A VM is
        // left out when its ESX id is among them.
        List<Integer> excluded = new ArrayList<Integer>();
        for (PolicyExcludeMap exclude : excludeMapDao.queryByPolicyId(planId, map.getHypervisorType())) {
            excluded.add(exclude.getContainerId());
        }
        List<PolicyDeployEntity> vms = new ArrayList<PolicyDeployEntity>();
        for (EdgeEsxVmInfo vm : esxService.getVMListByContainer(map.getContainerId())) {
            // Example: with excluded holding [7], a VM whose host maps to ESX id 7 is skipped,
            // while one on ESX id 9 is kept.
            if (!excluded.contains(esxService.getEsxIdByHostId(vm.getHostId()))) {
                PolicyDeployEntity entity = new PolicyDeployEntity();
                // Each VM entity carries the container's id and type, so only its host id tells it
                // apart from the container entity.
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
        if (deployReason == PolicyManagementServiceImpl.DEPLOY_REASON_REMOVE) {
            PolicyUnDeploymentTask undeployTask = new PolicyUnDeploymentTask();
            undeployTask.setUnDeployContent(plan);
            task = undeployTask;
        } else {
            PolicyDeploymentTask deployTask = new PolicyDeploymentTask();
            deployTask.setDeployContent(plan);
            task = deployTask;
        }
        // The remaining fields are set the same way for both kinds of task. The entity list is
        // null for node tasks.
        task.setPolicyId(plan.getId());
        task.setHostId(hostId);
        task.setEntityType(entityType);
        task.setTaskParameters(entities);
        task.setDeployReason(deployReason);
        task.setDeployFlags(deployFlags);
        task.setContentFlag(plan.getContentFlag());
        // Each task gets the list that TaskDeploymentFactory builds from the plan. The removal
        // path later replaces that list's elements in place.
        task.setDeployments(TaskDeploymentFactory.create(plan));
        return task;
    }

    /** Sets the node's row for the plan, while it is deploying, to the status; status 0 deletes it. */
    private Void setHostStatus(int planId, int hostId, int status) {
        // The row is looked up by host id alone, so it may belong to another plan. The plan check
        // below then skips it.
        PolicyHostMap map = hostMapDao.queryByHostId(hostId);
        // Only a row still deploying for this plan changes, so a row that has since been reset or
        // deleted is left alone.
        if (map != null && map.getPolicyid() == planId && map.getDeploystatus() == PolicyDeployStatus.Deploying) {
            if (status == 0) {
                hostMapDao.deleteByHostIdAndPolicyId(hostId, planId);
            } else {
                hostMapDao.updateDeployStatus(hostId, planId, -1, status);
            }
        }
        return null;
    }

    /**
     * Marks the container's row for the plan deploying, or sets it, while deploying, to the status;
     * status 0 deletes it, with the rows of the VMs the plan reached only through it.
     */
    private Void setContainerStatus(int planId, PolicyContainerMap container, int status) {
        // Looks the row up by its full key: container id, plan id and hypervisor type.
        PolicyContainerMap map = containerMapDao.queryByPK(container.getContainerId(), planId, container.getHypervisorType());
        // Marking a row deploying needs only that the row exists. Any other status applies only to
        // a row that is still deploying. Example: status 4 on a row back at 1 changes nothing.
        if (map == null || (status != PolicyDeployStatus.Deploying && map.getDeployStatus() != PolicyDeployStatus.Deploying)) {
            return null;
        }
        if (status == 0) {
            containerMapDao.deleteByPK(container.getContainerId(), planId, container.getHypervisorType());
            // Called with the plan id alone, not with this container's id.
            PolicyManagementServiceImpl.getInstance().deleteNotAutoProtectedVMByPolicyId(planId);
        } else {
            containerMapDao.updateDeployStatus(container.getContainerId(), planId, container.getHypervisorType(), status);
        }
        return null;
    }

    /** A deployment that notes in removed whether each removal it is asked for succeeded. */
    private static class RemovalRecorder implements ITaskDeployment {
        /**
         * The wrapped deployment. Every call is passed on to it unchanged.
         */
        private final ITaskDeployment deployment;

        private final boolean[] removed;

        RemovalRecorder(ITaskDeployment deployment, boolean[] removed) {
            this.deployment = deployment;
            this.removed = removed;
        }

        @Override
        public boolean removeTask(PolicyUnDeploymentTask task) {
            boolean removedBefore = removed[0];
            removed[0] = false; // stays so when the removal throws
            boolean result = deployment.removeTask(task);
            // Combines results with AND: one false result keeps the flag false for the rest of the
            // task.
            removed[0] = removedBefore && result;
            return result;
        }

        @Override
        public boolean deployTask(PolicyDeploymentTask task, UnifiedPolicy plan) {
            // Deploy calls pass straight through and are not recorded.
            return deployment.deployTask(task, plan);
        }

        @Override
        public TaskType getTaskType() {
            return deployment.getTaskType();
        }

        @Override
        public String getUniqueKey() {
            return deployment.getUniqueKey();
        }

        @Override
        public String getTaskUUID() {
            return deployment.getTaskUUID();
        }

        @Override
        public boolean checkIfStartDeploy(boolean previousTaskDeployResult, TaskType previousTaskType) {
            return deployment.checkIfStartDeploy(previousTaskDeployResult, previousTaskType);
        }
    }
}
