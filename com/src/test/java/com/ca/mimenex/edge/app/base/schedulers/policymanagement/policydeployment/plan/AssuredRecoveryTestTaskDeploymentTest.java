/*
 * Drives the assured recovery test deployment against a Windows proxy agent and a Linux backup
 * server, each found by proxy host name, over a database seeded with three proxies and three
 * Windows VMs. Helpers build an AR task on proxies 10 and 11, store a plan with pending map rows,
 * and build one task per node that the preprocessor merges onto the first task. The tests cover
 * saving proxy roles, deploying and removing for vSphere and replica plans, leaving out a node,
 * waiting for an agent, a proxy without connection info, and pushing session passwords.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.arcflash.instantvm.CheckMethod;
import com.ca.arcflash.instantvm.CheckPoint;
import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryJobScript;
import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryNode;
import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryTestInfo;
import com.ca.arcflash.instantvm.TestMethod;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.DailyScheduleDetailItem;
import com.ca.arcflash.webservice.data.DayTime;
import com.ca.arcflash.webservice.data.ScheduleDetailItem;
import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentBaseTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentScheduler;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyUnDeploymentTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.deploytaskrunner.DeployTaskRunner;
import com.ca.mimenex.edge.app.base.webservice.contract.common.HostTypeUtil;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.AssuredRecoveryTaskConfiguration;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.MspServerReplicationSettings;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.ProxyServer;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.ca.mimenex.linuximaging.webservice.data.ARTarget;
import com.ca.mimenex.linuximaging.webservice.data.ARTaskScript;
import com.mimenex.edge.app.base.dao.support.DaoTestSupport;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.AssuredRecoveryAgent;
import standin.LinuxBackupServer;

class AssuredRecoveryTestTaskDeploymentTest extends DaoTestSupport {

    /**
     * Counts test instances; JUnit 5 creates one instance per test by default, so each test gets a
     * new number.
     */
    private static int run;

    // the stand-ins live for the whole run, so each test has proxies of its own
    private final String winProxy = "ar-win-" + ++run;

    /**
     * Initialised after winProxy, whose ++run has already run, so both names share a number: the
     * first instance gets ar-win-1 and ar-linux-1.
     */
    private final String linuxProxy = "ar-linux-" + run;

    /**
     * Looked up by the name stored for host 10, so what the deployment sends to host 10 can be
     * read back from here.
     */
    private final AssuredRecoveryAgent agent = AssuredRecoveryAgent.at(winProxy);

    /**
     * Looked up by the name stored for host 11, the Linux proxy.
     */
    private final LinuxBackupServer linuxServer = LinuxBackupServer.at(linuxProxy);

    /**
     * Windows AR proxy 10 (with the agent), Linux AR proxy 11, vSphere proxy 12; Windows VMs 1 to 3
     * on esx-a, each with uuid-N and VM instance uuid vmi-N.
     */
    @BeforeEach
    void proxiesAndNodes() {
        // vmInstanceUuid is set only below rhostid 10, which gives nodes 1 to 3 vmi-1 to vmi-3 and
        // leaves the proxies without one. Every connection-info password and uuid goes through enc
        // so it is stored encrypted. Only proxy 12 has a port, 8014, and protocol 1. Entities 101
        // to 103 tie nodes 1 to 3 to vm-1 to vm-3 on esx-a.
        sql("INSERT INTO as_edge_host (rhostid, rhostname, osdesc, rhostType, protectionType, dtype) VALUES"
                + " (10, '" + winProxy + "', 'Windows Server', 0, 1, 'EdgeHost'), (11, '" + linuxProxy + "', 'Linux', 0, 4, 'EdgeHost'),"
                + " (12, 'vsphere-proxy', 'Windows Server', 0, 1, 'EdgeHost'), (1, 'node-1', 'Windows 2019', 0, 0, 'EdgeHost'),"
                + " (2, 'node-2', 'Windows 2019', 0, 0, 'EdgeHost'), (3, 'node-3', 'Windows 2019', 0, 0, 'EdgeHost')",
                "UPDATE as_edge_host SET vmInstanceUuid = 'vmi-' || rhostid WHERE rhostid < 10",
                "INSERT INTO as_edge_connect_info (hostid, username, password, uuid, port, protocol) VALUES"
                        + " (10, 'admin', " + enc("pw") + ", " + enc("uuid-10") + ", 0, 0), (11, 'root', " + enc("pw") + ", " + enc("uuid-11") + ", 0, 0),"
                        + " (12, 'admin', " + enc("pw") + ", " + enc("uuid-12") + ", 8014, 1), (1, 'admin', " + enc("pw") + ", " + enc("uuid-1") + ", 0, 0),"
                        + " (2, 'admin', " + enc("pw") + ", " + enc("uuid-2") + ", 0, 0), (3, 'admin', " + enc("pw") + ", " + enc("uuid-3") + ", 0, 0)",
                "INSERT INTO as_edge_vsphere_entity_host_map (hostId, entityId) VALUES (1, 101), (2, 102), (3, 103)",
                "INSERT INTO as_edge_vsphere_vm_detail (entityId, status, vmName, esxHost) VALUES (101, 1, 'vm-1', 'esx-a'), (102, 1, 'vm-2', 'esx-a'),"
                        + " (103, 1, 'vm-3', 'esx-a')");
    }

    private static String enc(String text) {
        // Encrypts with the encryptor DaoFactory hands out and wraps the result in single quotes
        // so it can go straight into the SQL text.
        return "'" + DaoFactory.getEncrypt().encryptString(text) + "'";
    }

    /** Test "ar-task" by the given method on proxies 10 and 11, daily on Tuesdays 15:30 to 16:00. */
    private static AssuredRecoveryTaskConfiguration arTask(long testMethod, int hbbuProxyHostId) {
        CheckPoint heartbeat = new CheckPoint();
        heartbeat.setCheckMethod(CheckMethod.HEARTBEAT);
        heartbeat.setTimeout(600);
        TestMethod method = new TestMethod();
        method.setTestMethod(testMethod);
        method.setCheckPoints(Arrays.asList(heartbeat));
        ScheduleDetailItem window = new ScheduleDetailItem();
        window.setStartTime(time(15, 30));
        window.setEndTime(time(16, 0));
        DailyScheduleDetailItem tuesday = new DailyScheduleDetailItem();
        // 3 is the value the Javadoc calls Tuesday; the vSphere test checks that it arrives
        // unchanged in the Linux script.
        tuesday.setDayofWeek(3);
        tuesday.setScheduleDetailItems(Arrays.asList(window));
        AdvanceSchedule schedule = new AdvanceSchedule();
        schedule.setDailyScheduleDetailItems(Arrays.asList(tuesday));
        AssuredRecoveryTestInfo testInfo = new AssuredRecoveryTestInfo();
        testInfo.setTaskUUID("ar-task");
        testInfo.setTestMethods(Arrays.asList(method));
        testInfo.setAdvanceSchedule(schedule);
        AssuredRecoveryTaskConfiguration task = new AssuredRecoveryTaskConfiguration();
        task.setTestInfo(testInfo);
        task.setProxyServer(proxy(10));
        task.setLinuxProxyServer(proxy(11));
        // Only the vSphere test passes 12, the vSphere proxy; the other tests pass 0.
        task.setHbbuProxyHostId(hbbuProxyHostId);
        return task;
    }

    private static DayTime time(int hour, int minute) {
        DayTime time = new DayTime();
        time.setHour(hour);
        time.setMinute(minute);
        return time;
    }

    private static ProxyServer proxy(int id) {
        ProxyServer proxy = new ProxyServer();
        proxy.setId(id);
        return proxy;
    }

    /** A stored plan with the content flag and the task; its nodes' map rows pending. */
    private static UnifiedPolicy plan(int contentFlag, AssuredRecoveryTaskConfiguration task, int... hostIds) {
        UnifiedPolicy plan = new UnifiedPolicy();
        plan.setName("ar-plan");
        plan.setUuid("plan-uuid");
        plan.setGlobalUUID("plan-global-uuid");
        plan.setContentFlag(contentFlag);
        VSphereBackupConfiguration vSphere = new VSphereBackupConfiguration();
        // Every plan gets a vSphere configuration whatever its content flag; the pending-agent
        // test removes it from the stored copy.
        vSphere.setD2dOrRPSDestType(true);
        plan.setVSphereBackupConfiguration(vSphere);
        plan.setAssuredRecoveryTaskSettings(Arrays.asList(task));
        // Persisted in a transaction of its own so the generated id exists before the map rows
        // below refer to it.
        inTransaction(() -> EntityManagerHelper.getEntityManager().persist(plan));
        for (int hostId : hostIds) {
            sql("INSERT INTO as_edge_policy_host_map (hostid, policytype, policyid, deploystatus) VALUES (" + hostId + ", 6, " + plan.getId() + ", 1)");
        }
        return plan;
    }

    /** One task per node, as the scheduler builds them, merged by the preprocessor. */
    private static List<PolicyDeploymentBaseTask> mergedTasks(boolean deploy, UnifiedPolicy plan, int... hostIds) {
        List<PolicyDeploymentBaseTask> tasks = new ArrayList<PolicyDeploymentBaseTask>();
        for (int hostId : hostIds) {
            PolicyDeploymentBaseTask task = deploy ? new PolicyDeploymentTask() : new PolicyUnDeploymentTask();
            if (deploy) {
                ((PolicyDeploymentTask) task).setDeployContent(plan);
            } else {
                ((PolicyUnDeploymentTask) task).setUnDeployContent(plan);
            }
            task.setPolicyId(plan.getId());
            task.setHostId(hostId);
            task.setContentFlag(plan.getContentFlag());
            task.setEntityType(PolicyDeploymentBaseTask.EntityType.NODE);
            // Each task gets its own handler for the plan's first AR setting. The list is
            // modifiable because the merge leaves later tasks with no deployments.
            task.setDeployments(new ArrayList<ITaskDeployment>(Arrays.asList(new AssuredRecoveryTestTaskDeployment(plan.getAssuredRecoveryTaskSettings().get(0)))));
            tasks.add(task);
        }
        // A handler built without a setting merges the batch. As the vSphere test shows, the first
        // task then carries all host ids as task parameters and the other tasks keep no
        // deployments.
        new AssuredRecoveryTestTaskDeployment().process(tasks);
        return tasks;
    }

    private static int deployStatus(int hostId) {
        return ((Number) value("SELECT deploystatus FROM as_edge_policy_host_map WHERE hostid = " + hostId)).intValue();
    }

    @Test
    void aVSpherePlanTestIsSavedDeployedToBothProxiesAndRemoved() throws Exception {
        // flags: WindowsVMBackup and AssuredRecovery
        UnifiedPolicy plan = plan(2 | 32, arTask(2, 12), 1, 2, 3);
        // A stale role row for node 99 that the save must replace; afterwards only the rows for
        // proxies 10 and 11 remain.
        sql("INSERT INTO as_edge_node_plan_role_map (planId, planTaskUUID, nodeId, role) VALUES (" + plan.getId() + ", 'ar-task', 99, 1)");
        AssuredRecoveryTestTaskDeployment saveHandler = new AssuredRecoveryTestTaskDeployment(plan.getAssuredRecoveryTaskSettings().get(0));
        // Both save steps run in one transaction; checked exceptions are rethrown unchecked
        // because the lambda cannot throw them.
        inTransaction(() -> {
            try {
                saveHandler.doPreSavePolicy(plan);
                saveHandler.savePolicyNodeAssignStatus(plan);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Proxy 10, the Windows one, gets role 1 and proxy 11, the Linux one, gets role 2, both
        // keyed by the AR task's UUID.
        assertEquals(1, count("as_edge_node_plan_role_map WHERE nodeId = 10 AND role = 1 AND planTaskUUID = 'ar-task'"));
        assertEquals(1, count("as_edge_node_plan_role_map WHERE nodeId = 11 AND role = 2 AND planTaskUUID = 'ar-task'"));
        assertEquals(2, count("as_edge_node_plan_role_map"));

        List<PolicyDeploymentBaseTask> tasks = mergedTasks(true, plan, 1, 2, 3);
        assertEquals(Arrays.asList(1, 2, 3), tasks.get(0).getTaskParameters());
        assertTrue(tasks.get(1).getDeployments().isEmpty() && tasks.get(2).getDeployments().isEmpty());
        // All three merged tasks run, the last two with nothing to deploy; the total of three log
        // entries shows those two add none.
        for (PolicyDeploymentBaseTask task : tasks) {
            new DeployTaskRunner().run(task);
        }

        // vSphere nodes reach the agent by VM instance UUID (vmi-N), not by the connection-info
        // uuid-N the other tests see.
        assertEquals(Arrays.asList("vmi-1", "vmi-2", "vmi-3"), agent.getConfigurations().stream().map(c -> c.node.getNodeUUID()).toList());
        assertEquals("console-1", agent.getConfigurations().get(0).edgeId);
        ARTaskScript script = linuxServer.getArTask(plan.getId(), "ar-task");
        // Each Linux target's machine path joins the VM name and the ESX host from the VM detail
        // rows.
        assertEquals(Arrays.asList("vm-1@esx-a", "vm-2@esx-a", "vm-3@esx-a"), script.getArTargetList().stream().map(ARTarget::getMachinePath).toList());
        com.ca.mimenex.linuximaging.webservice.data.restore.DailyScheduleDetailItem tuesday = script.getAdvancedSchedule().getDailyScheduleDetailItems().get(0);
        assertEquals(3, tuesday.getDayOfWeek());
        // The 15:30 window start arrives on a 12-hour clock as hour 3 with AmPM 1.
        assertEquals(3, tuesday.getScheduleDetailItems().get(0).getStartTime().getHour());
        assertEquals(1, tuesday.getScheduleDetailItems().get(0).getStartTime().getAmPM());
        for (int hostId = 1; hostId <= 3; hostId++) {
            assertEquals(3, deployStatus(hostId));
            assertEquals(1, count("as_edge_activity_log WHERE hostId = " + hostId + " AND message = 'The plan was deployed to " + winProxy + ".'"));
        }
        assertEquals(3, count("as_edge_activity_log"));

        List<PolicyDeploymentBaseTask> removals = mergedTasks(false, plan, 1, 2, 3);
        // Removing only the first merged undeploy task clears the test from both proxies.
        assertTrue(removals.get(0).getDeployments().get(0).removeTask((PolicyUnDeploymentTask) removals.get(0)));
        assertTrue(agent.getConfigurations().isEmpty());
        assertNull(linuxServer.getArTask(plan.getId(), "ar-task"));

        // a second save keeps one row per proxy
        inTransaction(() -> {
            try {
                saveHandler.doPreSavePolicy(plan);
                assertFalse(saveHandler.updatePolicyNodeAssignStatus(plan, plan, true));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(2, count("as_edge_node_plan_role_map"));
    }

    @Test
    void aCifsNodeWithTheInstantVmTestIsWarnedAndLeftOut() {
        // Only host 2's type is changed, to 8; node 1 keeps type 0.
        sql("UPDATE as_edge_host SET rhostType = 8 WHERE rhostid = 2");
        // flags: CIFS and AssuredRecovery; test method 0 runs an instant VM
        UnifiedPolicy plan = plan(16 | 32, arTask(0, 0), 1, 2);

        // Running the first merged task deploys for both nodes.
        new DeployTaskRunner().run(mergedTasks(true, plan, 1, 2).get(0));

        // Non-vSphere nodes reach the agent by connection-info uuid, and node 2 is left out.
        assertEquals(Arrays.asList("uuid-1"), agent.getConfigurations().stream().map(c -> c.node.getNodeUUID()).toList());
        assertEquals(1, count("as_edge_activity_log WHERE hostId = 2 AND severity = 'Warning'"
                + " AND message = 'The plan deployment on " + winProxy + " has a warning: ASSURED_RECOVERY_NOT_SUPPORT_UNCPATH_RUNIVM.'"));
        // Apart from node 2's warning, only one other entry is written, and node 2's map row still
        // ends at status 3, so the warning does not fail it.
        assertEquals(2, count("as_edge_activity_log"));
        assertEquals(3, deployStatus(2));
    }

    @Test
    void aReplicaPlanSendsTheLinuxProxyItsNodesWithoutMachinePaths() {
        UnifiedPolicy plan = plan(64 | 32, arTask(2, 0), 1, 2);
        // Set on the in-memory plan after it was stored; the tasks are built from this object.
        plan.setMspServerReplicationSettings(new MspServerReplicationSettings());

        new DeployTaskRunner().run(mergedTasks(true, plan, 1, 2).get(0));

        List<ARTarget> targets = linuxServer.getArTask(plan.getId(), "ar-task").getArTargetList();
        // Replica nodes reach the Linux proxy by connection-info uuid with no machine path, unlike
        // the vm@esx paths of the vSphere case.
        assertEquals(Arrays.asList("uuid-1", "uuid-2"), targets.stream().map(ARTarget::getNodeUUID).toList());
        assertTrue(targets.stream().allMatch(target -> target.getMachinePath() == null));
        assertEquals(3, deployStatus(1));
    }

    @Test
    void aReplicaPlanWaitsPendingForTheAgentAndItsRemovalLeavesNoRowDeploying() throws Exception {
        UnifiedPolicy plan = plan(64 | 32, arTask(2, 0), 1, 2);
        // Changes to the entity found inside the transaction are written at commit, so the stored
        // plan becomes a replica plan with no vSphere configuration.
        inTransaction(() -> {
            UnifiedPolicy stored = EntityManagerHelper.getEntityManager().find(UnifiedPolicy.class, plan.getId());
            stored.setVSphereBackupConfiguration(null);
            stored.setMspServerReplicationSettings(new MspServerReplicationSettings());
        });
        // Only the Windows proxy gets a role row, and host 10's protectionType drops to 0 until it
        // is set back to 1 below.
        sql("INSERT INTO as_edge_node_plan_role_map (planId, planTaskUUID, nodeId, role) VALUES (" + plan.getId() + ", 'ar-task', 10, 1)",
                "UPDATE as_edge_host SET protectionType = 0 WHERE rhostid = 10");
        PolicyDeploymentScheduler scheduler = PolicyDeploymentScheduler.getInstance();

        // the Windows proxy has no agent yet
        scheduler.doDeploymentNowByPlanId(plan.getId());
        // Node 1's row stays at 1, pending, and nothing reaches the agent, so the next run picks
        // it up again.
        assertEquals(1, deployStatus(1));
        assertTrue(agent.getConfigurations().isEmpty());

        sql("UPDATE as_edge_host SET protectionType = 1 WHERE rhostid = 10");
        // With protectionType 1 the same call deploys, with one configuration per node, and node 2
        // reaches status 3.
        scheduler.doDeploymentNowByPlanId(plan.getId());
        assertEquals(2, agent.getConfigurations().size());
        assertEquals(3, deployStatus(2));

        // Putting every map row back to status 1 with reason 2 makes the next run remove the test:
        // the agent is emptied and every map row is deleted, so none is left deploying.
        sql("UPDATE as_edge_policy_host_map SET deploystatus = 1, deployreason = 2");
        scheduler.doDeploymentNowByPlanId(plan.getId());
        assertTrue(agent.getConfigurations().isEmpty());
        assertEquals(0, count("as_edge_policy_host_map"));
    }

    @Test
    void aWindowsProxyThatCannotBeReachedFailsEachWindowsNode() {
        // Without connection info for host 10, the Windows proxy cannot be contacted.
        sql("DELETE FROM as_edge_connect_info WHERE hostid = 10");
        UnifiedPolicy plan = plan(16 | 32, arTask(2, 0), 1, 2);

        PolicyDeploymentTask task = (PolicyDeploymentTask) mergedTasks(true, plan, 1, 2).get(0);
        // deployTask is called directly on the merged task inside a transaction. Its false result
        // goes with status 4 and an error naming node 10 for each node.
        inTransaction(() -> assertFalse(task.getDeployments().get(0).deployTask(task, plan)));

        for (int hostId = 1; hostId <= 2; hostId++) {
            assertEquals(4, deployStatus(hostId));
            assertEquals(1, count("as_edge_activity_log WHERE hostId = " + hostId + " AND severity = 'Error'"
                    + " AND message = 'The plan deployment on " + winProxy + " failed: Node 10 has no connection info in the database.'"));
        }
        assertEquals(2, count("as_edge_activity_log"));
    }

    @Test
    void sessionPasswordsArePushedToBothProxiesForReplicaNodesOnly() throws Exception {
        // Only host 1 is marked as imported from an RPS replica; host 2 keeps type 0 although it
        // has a session password, s3.
        sql("UPDATE as_edge_host SET rhostType = " + HostTypeUtil.IMPORTED_FROM_RPS_REPLICA + " WHERE rhostid = 1",
                "INSERT INTO as_edge_session_password (hostId, password) VALUES (1, " + enc("s1") + "), (1, " + enc("s2") + "), (2, " + enc("s3") + ")");
        // flags: MspServerReplication and AssuredRecovery
        UnifiedPolicy plan = plan(64 | 32, arTask(2, 0), 1, 2);
        sql("INSERT INTO as_edge_node_plan_role_map (planId, planTaskUUID, nodeId, role) VALUES (" + plan.getId() + ", 'ar-task', 10, 1), ("
                + plan.getId() + ", 'ar-task', 11, 2)");
        // both proxies already test both nodes
        AssuredRecoveryJobScript jobScript = new AssuredRecoveryJobScript();
        jobScript.setArTestInfos(Arrays.asList(plan.getAssuredRecoveryTaskSettings().get(0).getTestInfo()));
        List<AssuredRecoveryNode> nodes = new ArrayList<AssuredRecoveryNode>();
        List<ARTarget> targets = new ArrayList<ARTarget>();
        for (String uuid : Arrays.asList("uuid-1", "uuid-2")) {
            AssuredRecoveryNode node = new AssuredRecoveryNode();
            node.setNodeUUID(uuid);
            nodes.add(node);
            ARTarget target = new ARTarget();
            target.setNodeUUID(uuid);
            targets.add(target);
        }
        jobScript.setArNodes(nodes);
        // Both proxies already hold configurations covering uuid-1 and uuid-2 before the passwords
        // are pushed.
        agent.saveAssuredRecoveryConfiguration(jobScript, "console-1");
        ARTaskScript script = new ARTaskScript();
        script.setArTargetList(targets);
        linuxServer.saveAssureRecoveryTask(script);

        new AssuredRecoveryTestTaskDeployment().updateSessionPassword(Arrays.asList(1, 2));

        // Host 1's two passwords reach both proxies in insertion order, while host 2's s3 does not
        // reach the agent, which has no entry for uuid-2.
        assertEquals(Arrays.asList("s1", "s2"), agent.getSessionPasswords("uuid-1"));
        assertEquals(Arrays.asList("s1", "s2"), linuxServer.getSessionPasswords("uuid-1"));
        assertNull(agent.getSessionPasswords("uuid-2"));
        // One log entry for each proxy.
        assertEquals(2, count("as_edge_activity_log WHERE message = 'Saved the session passwords to the proxy.'"));
    }
}
