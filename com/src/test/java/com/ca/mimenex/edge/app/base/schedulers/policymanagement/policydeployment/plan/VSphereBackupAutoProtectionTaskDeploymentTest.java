/*
 * Tests the vSphere auto-protection deployment of a plan onto its proxy in two ways: by calling
 * the deployment object directly inside a transaction, and by letting the deployment scheduler
 * pick up rows marked in the policy map tables. Each test starts a proxy agent by name and builds
 * the plan and its database rows with plan. It then checks what the agent holds for each container
 * and VM, the deploy status rows and the activity log. All helpers share one fixture layout, so a
 * test that needs more entities inserts them after plan has run. A plan whose proxy name was never
 * started meets a proxy that cannot be reached.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.arcflash.instantvm.AutoProtecteeInfo;
import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;
import com.ca.arcflash.webservice.data.vsphere.VSphereProxy;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeployEntity;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentScheduler;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentBaseTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentBaseTask.EntityType;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyUnDeploymentTask;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.mimenex.edge.app.base.dao.support.DaoTestSupport;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyContainerMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyHostMapDaoImpl;
import standin.VSphereProxyAgent;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * Proxy node 10; vCenter 1 holds ESX server 2 (a container), which holds resource pool 3 (also a
 * container) with VM a (entity 4, node 11). VM b (node 12) is protected on its own.
 */
class VSphereBackupAutoProtectionTaskDeploymentTest extends DaoTestSupport {

    /**
     * One deployment object per test instance; every deploy and remove call in a test goes through
     * it.
     */
    private final VSphereBackupAutoProtectionTaskDeployment deployment = new VSphereBackupAutoProtectionTaskDeployment();

    /**
     * Builds the fixture from the class comment under the given proxy name and saves a plan whose
     * protected containers are the given entity ids, so plan("p", 2, 3) protects both the ESX
     * server and the pool beneath it. The plan is persisted and flushed before the map rows are
     * written so that plan.getId() holds the id those rows refer to. The two host rows differ only
     * in their last argument, and the removal-run test shows node 11's row dropped with the
     * container while node 12's stays.
     */
    private static UnifiedPolicy plan(String proxyName, Integer... containers) {
        sql("INSERT INTO as_edge_host (rhostid, rhostname, isVisible, vmInstanceUuid, dtype) VALUES (10, '" + proxyName + "', 1, NULL, 'EdgeHost'),"
                + " (11, 'vm-a', 1, 'vm-uuid-a', 'EdgeHost'), (12, 'vm-b', 1, 'vm-uuid-b', 'EdgeHost')",
                "INSERT INTO as_edge_connect_info (hostid, username) VALUES (10, 'admin')",
                "INSERT INTO as_edge_esx (id, hostname, servertype, uuid) VALUES (1, 'vc', 1, 'vc-uuid'), (2, 'esx-1', 2, 'esx-uuid'),"
                        + " (3, 'pool', 5, 'pool-uuid'), (4, 'vm-a', 3, 'vm-uuid-a')",
                "INSERT INTO as_edge_vsphere_entity_map (entityId, relationType, relatedEntityId) VALUES (2, 0, 1), (3, 0, 2), (4, 0, 3)",
                "INSERT INTO as_edge_vsphere_entity_host_map (hostId, entityId) VALUES (11, 4)");
        VSphereProxy proxy = new VSphereProxy();
        proxy.setVSphereProxyHostID(10);
        proxy.setVSphereProxyName(proxyName);
        VSphereBackupConfiguration config = new VSphereBackupConfiguration();
        config.setvSphereProxy(proxy);
        config.setPlanTaskUUID("task-uuid");
        UnifiedPolicy plan = new UnifiedPolicy();
        plan.setUuid("plan-uuid");
        plan.setVSphereBackupConfiguration(config);
        // Arrays.asList wraps the varargs array, so plan("p") with no containers gives an empty
        // list, as the single-VM test uses.
        plan.setProtectedContainerResources(Arrays.asList(containers));
        inTransaction(() -> {
            EntityManagerHelper.getEntityManager().persist(plan);
            EntityManagerHelper.getEntityManager().flush();
            new EdgePolicyHostMapDaoImpl().addOrUpdate(11, 6, plan.getId(), 2, 0, 1, 0, 1, null, 1);
            new EdgePolicyHostMapDaoImpl().addOrUpdate(12, 6, plan.getId(), 2, 0, 1, 0, 1, null, 0);
            new EdgePolicyContainerMapDaoImpl().addOrUpdate(2, plan.getId(), 0, 2, 1, 0, 0, 1, null);
        });
        return plan;
    }

    /**
     * The first test pairs container 2 with host 0 and also with node 11, which is vm-a beneath
     * that container, and passes vm-b as a NODE entity with its node id twice.
     */
    private static PolicyDeployEntity entity(EntityType type, int entityId, int hostId) {
        PolicyDeployEntity entity = new PolicyDeployEntity();
        entity.setEntityType(type);
        entity.setEntityId(entityId);
        entity.setHostId(hostId);
        return entity;
    }

    /**
     * Fills any task subclass and returns it with its own type, so deploy and remove keep a
     * PolicyDeploymentTask or PolicyUnDeploymentTask without casting. The task's entity type is
     * AUTO_PROTECTION_ESX even when some parameters are NODE entities.
     */
    private static <T extends PolicyDeploymentBaseTask> T task(T task, UnifiedPolicy plan, PolicyDeployEntity... entities) {
        task.setPolicyId(plan.getId());
        task.setEntityType(EntityType.AUTO_PROTECTION_ESX);
        task.setTaskParameters(Arrays.asList(entities));
        return task;
    }

    /**
     * A lambda can only capture effectively final locals, so the result leaves the transaction
     * through a one-element array.
     */
    private boolean deploy(UnifiedPolicy plan, PolicyDeployEntity... entities) {
        boolean[] result = new boolean[1];
        inTransaction(() -> result[0] = deployment.deployTask(task(new PolicyDeploymentTask(), plan, entities), plan));
        return result[0];
    }

    /** Deploy status and node deploy type of the node's map row. */
    private static String hostRow(int hostId) {
        // Joins the two columns into one text such as "3/0"; where the node has no row the tests
        // expect the text "null", which String.valueOf gives for a null value.
        return String.valueOf(value("SELECT deploystatus || '/' || nodeDeployType FROM as_edge_policy_host_map WHERE hostid = " + hostId));
    }

    private static Object containerStatus(int containerId) {
        return value("SELECT deployStatus FROM as_edge_policy_container_map WHERE containerId = " + containerId);
    }

    /**
     * Goes through the scheduler singleton, so the run acts on the status rows the test set up
     * with SQL beforehand rather than on explicit task parameters.
     */
    private static void run(UnifiedPolicy plan) throws Exception {
        PolicyDeploymentScheduler.getInstance().doDeploymentNowByPlanId(plan.getId());
    }

    private boolean remove(UnifiedPolicy plan, PolicyDeployEntity... entities) {
        PolicyUnDeploymentTask task = task(new PolicyUnDeploymentTask(), plan, entities);
        // The undeploy content is the plan itself, set before the task runs.
        task.setUnDeployContent(plan);
        boolean[] result = new boolean[1];
        inTransaction(() -> result[0] = deployment.removeTask(task));
        return result[0];
    }

    @Test
    void aContainerAndAVmAreDeployedToTheProxyAndRemoved() {
        // Only VMs added to the agent are known to it; the single-VM test shows a plan for an
        // unknown VM failing.
        VSphereProxyAgent proxy = VSphereProxyAgent.start("proxy-1");
        proxy.addVm("vm-uuid-a");
        proxy.addVm("vm-uuid-b");
        UnifiedPolicy plan = plan("proxy-1", 2);
        // The container for itself, the container for vm-a's node 11, and vm-b as a plain node all
        // go in one task.
        PolicyDeployEntity[] entities = { entity(EntityType.AUTO_PROTECTION_ESX, 2, 0), entity(EntityType.AUTO_PROTECTION_ESX, 2, 11),
                entity(EntityType.NODE, 12, 12) };

        assertTrue(deploy(plan, entities));

        // The ESX server's plan lists vm-a, found through pool 3 beneath server 2, and not vm-b,
        // which sits in no container.
        assertEquals(Collections.singletonList("vm-uuid-a"), proxy.getContainerPlan("esx-uuid").vms);
        assertEquals("task-uuid", proxy.getVmPlan("vm-uuid-b").taskUuid);
        // Both host rows and the single container row end with status 3, and each node gets one
        // log line naming the proxy.
        assertEquals(2, count("as_edge_policy_host_map WHERE deploystatus = 3"));
        assertEquals(3, ((Number) value("SELECT deployStatus FROM as_edge_policy_container_map")).intValue());
        assertEquals(1, count("as_edge_activity_log WHERE hostId = 11 AND message = 'The plan was deployed to proxy-1.'"));
        assertEquals(1, count("as_edge_activity_log WHERE hostId = 12 AND message = 'The plan was deployed to proxy-1.'"));

        // The same entity list takes both the container plan and vm-b's own plan off the agent.
        assertTrue(remove(plan, entities));

        assertNull(proxy.getContainerPlan("esx-uuid"));
        assertNull(proxy.getVmPlan("vm-uuid-b"));
        assertEquals(1, count("as_edge_activity_log WHERE hostId = 12 AND message = 'The plan was removed from proxy-1.'"));
    }

    @Test
    void eachContainerLeavesOutTheProtectedContainersUnderIt() {
        VSphereProxyAgent proxy = VSphereProxyAgent.start("proxy-2");
        // Both ESX server 2 and pool 3 beneath it are protected containers.
        UnifiedPolicy plan = plan("proxy-2", 2, 3);

        assertTrue(deploy(plan, entity(EntityType.AUTO_PROTECTION_ESX, 2, 0), entity(EntityType.AUTO_PROTECTION_ESX, 3, 0)));

        // The server's plan excludes the pool, which carries its own plan; the pool, with no
        // protected container under it, excludes nothing.
        assertEquals(Collections.singleton(new AutoProtecteeInfo("pool-uuid")), proxy.getContainerPlan("esx-uuid").excludes);
        assertTrue(proxy.getContainerPlan("pool-uuid").excludes.isEmpty());
    }

    @Test
    void aProxyThatCannotBeReachedFailsTheRemovalOnEveryVm() {
        // proxy-down is never started, so every call to it fails.
        UnifiedPolicy plan = plan("proxy-down", 2);

        // The removal covers the container and both nodes and reports false.
        assertFalse(remove(plan, entity(EntityType.AUTO_PROTECTION_ESX, 2, 0), entity(EntityType.NODE, 11, 11), entity(EntityType.NODE, 12, 12)));

        // Each VM gets one error line with the reason, and the total of two shows that no further
        // line is written for the container entity.
        String failed = " AND severity = 'Error' AND message = 'The plan deployment on proxy-down failed: PROXY_NOT_REACHED.'";
        assertEquals(1, count("as_edge_activity_log WHERE hostId = 11" + failed));
        assertEquals(1, count("as_edge_activity_log WHERE hostId = 12" + failed));
        assertEquals(2, count("as_edge_activity_log"));
    }

    @Test
    void aPlanOnSingleVmsIsPutOnAndTakenOffThemThroughTheProxy() throws Exception {
        VSphereProxyAgent proxy = VSphereProxyAgent.start("proxy-3");
        proxy.addVm("vm-uuid-b");
        // No containers are protected, so only the node rows are acted on.
        UnifiedPolicy plan = plan("proxy-3");
        // Status 1 with node deploy type 0 on every host row makes the next scheduler run deploy
        // the plan to both nodes, as the assertions after it show.
        sql("UPDATE as_edge_policy_host_map SET deploystatus = 1, nodeDeployType = 0");

        run(plan);
        assertEquals("task-uuid", proxy.getVmPlan("vm-uuid-b").taskUuid);
        assertEquals("3/0", hostRow(12));
        // the proxy does not see vm-a
        assertEquals("4/0", hostRow(11));
        assertEquals(1, count("as_edge_activity_log WHERE hostId = 11 AND message = 'The plan deployment on proxy-3 failed: VMNotFound.'"));

        // Resetting status 1 with deploy reason 2 turns the next run into a removal: vm-b's row is
        // deleted along with its plan on the agent, while vm-a's row, for which the agent never
        // held a plan, still reads 4/0.
        sql("UPDATE as_edge_policy_host_map SET deploystatus = 1, deployreason = 2");
        run(plan);
        assertNull(proxy.getVmPlan("vm-uuid-b"));
        assertEquals("null", hostRow(12));
        assertEquals("4/0", hostRow(11));
    }

    @Test
    void eachContainerGetsItsOwnResultAndItsVmsTheirRows() throws Exception {
        VSphereProxyAgent.start("proxy-4").addVm("vm-uuid-a");
        // Containers 2 and 5 are protected, though container 5 and its VM only exist once the
        // inserts below have run.
        UnifiedPolicy plan = plan("proxy-4", 2, 5);
        // ESX server 5 holds VM c (entity 6, node 13), which the proxy does not see
        sql("INSERT INTO as_edge_host (rhostid, rhostname, isVisible, vmInstanceUuid, dtype) VALUES (13, 'vm-c', 1, 'vm-uuid-c', 'EdgeHost')",
                "INSERT INTO as_edge_esx (id, hostname, servertype, uuid) VALUES (5, 'esx-2', 2, 'esx-uuid-2'), (6, 'vm-c', 3, 'vm-uuid-c')",
                "INSERT INTO as_edge_vsphere_entity_map (entityId, relationType, relatedEntityId) VALUES (5, 0, 1), (6, 0, 5)",
                "INSERT INTO as_edge_vsphere_entity_host_map (hostId, entityId) VALUES (13, 6)",
                "DELETE FROM as_edge_policy_host_map", "UPDATE as_edge_policy_container_map SET deployStatus = 1",
                "INSERT INTO as_edge_policy_container_map (containerId, policyId, hypervisorType, deployStatus, deployFlags, deployReason) VALUES (5, "
                        + plan.getId() + ", 0, 1, 0, 1)");

        // With no host map rows left, the run creates one for each VM it finds under a container,
        // with node deploy type 1, as the 3/1 and 4/1 readings show.
        run(plan);
        // Container 2 succeeds with status 3 while container 5 gets 4 because the agent lacks
        // vm-c; each container keeps its own result and passes it to its VM's row.
        assertEquals(3, containerStatus(2));
        assertEquals(4, containerStatus(5));
        assertEquals("3/1", hostRow(11));
        assertEquals("4/1", hostRow(13));
    }

    @Test
    void aContainerRemovalRunLeavesNoRowDeploying() throws Exception {
        VSphereProxyAgent proxy = VSphereProxyAgent.start("proxy-5");
        UnifiedPolicy plan = plan("proxy-5", 2);
        // Deploys container 2 directly first so the agent holds a container plan to remove.
        assertTrue(deploy(plan, entity(EntityType.AUTO_PROTECTION_ESX, 2, 0)));
        // Deploy reason 2 on the container row makes the next scheduler run remove the container
        // plan.
        sql("UPDATE as_edge_policy_container_map SET deployStatus = 1, deployReason = 2");

        run(plan);
        // After the removal the container row is deleted and vm-a's host row goes with it, while
        // vm-b's node row stays and reads 2/0.
        assertNull(proxy.getContainerPlan("esx-uuid"));
        assertEquals(0, count("as_edge_policy_container_map"));
        // vm-a was the plan's through the container alone; vm-b is the plan's as a node
        assertEquals("null", hostRow(11));
        assertEquals("2/0", hostRow(12));

        // the proxy holds no plan on the container any more: this removal fails
        sql("INSERT INTO as_edge_policy_container_map (containerId, policyId, hypervisorType, deployStatus, deployFlags, deployReason) VALUES (2, "
                + plan.getId() + ", 0, 1, 0, 2)");
        // Removing a container plan the agent no longer holds keeps the row, now with status 4,
        // instead of deleting it.
        run(plan);
        assertEquals(4, containerStatus(2));
    }
}
