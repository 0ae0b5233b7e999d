/*
 * Exercises AssuredRecoveryServiceImpl against database rows seeded before each test. It checks
 * the effects by reading the jobs recorded by the AssuredRecoveryAgent and LinuxBackupServer
 * objects looked up by proxy host name, and the rows in as_edge_activity_log. Each test builds its
 * own proxy names from a static counter, so the agents and servers it looks up hold only what that
 * test started. DaoTestSupport empties every table after each test, so no seeded rows carry over.
 */
package com.mimenex.edge.app.assuredrecovery.webservice.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryJobScript;
import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryNode;
import com.ca.arcflash.instantvm.SARJobScript.SessionFilter;
import com.ca.arcflash.webservice.data.FlashJobMonitor;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.mimenex.edge.app.base.dao.support.DaoTestSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.AssuredRecoveryAgent;
import standin.AssuredRecoveryAgent.Job;
import standin.AssuredRecoveryAgent.JobState;
import standin.LinuxBackupServer;
import standin.LinuxBackupServer.ArRun;

class AssuredRecoveryServiceImplTest extends DaoTestSupport {

    /**
     * JUnit Jupiter creates a new instance for each test method by default, so this counter
     * advances once per test through the winProxy initializer.
     */
    private static int run;

    // the stand-ins live for the whole run, so each test has proxies of its own
    private final String winProxy = "win-proxy-" + ++run;

    /**
     * Reads run without incrementing it, so it must stay declared after winProxy; in the other
     * order it would pick up the previous test's number and name a proxy another test already
     * used.
     */
    private final String linuxProxy = "linux-proxy-" + run;

    private final AssuredRecoveryServiceImpl service = new AssuredRecoveryServiceImpl();

    /**
     * Nodes 1 and 2 in plan 5, VM node 3 in VM-backup plan 6 (content flag 2); task-5 is served by
     * Windows proxy 10 (role 1) and Linux proxy 11 (role 2), task-6 by proxy 10 alone.
     */
    @BeforeEach
    void nodesPlansAndProxies() {
        // The proxy host names come from the per-test fields, so AssuredRecoveryAgent.at(winProxy)
        // later finds only jobs sent to this test's proxy 10. Node 3 alone has a vmInstanceUuid,
        // which the VM plan's job is expected to carry as its node UUID.
        sql("INSERT INTO as_edge_host (rhostid, rhostname, vmInstanceUuid, dtype) VALUES (1, 'node-1', NULL, 'EdgeHost'), (2, 'node-2', NULL, 'EdgeHost'),"
                + " (3, 'vm-3', 'vm-instance-3', 'EdgeHost'), (10, '" + winProxy + "', NULL, 'EdgeHost'), (11, '" + linuxProxy + "', NULL, 'EdgeHost')",
                "INSERT INTO as_edge_connect_info (hostid, username, password, uuid, authUuid) VALUES (1, 'admin', " + enc("pw-1") + ", " + enc("uuid-1") + ", 'auth-1'),"
                        + " (2, 'admin', " + enc("pw-2") + ", " + enc("uuid-2") + ", 'auth-2'), (3, 'admin', " + enc("pw-3") + ", " + enc("uuid-3") + ", 'auth-3'),"
                        + " (10, 'proxy-admin', " + enc("pw") + ", " + enc("uuid-10") + ", NULL), (11, 'root', " + enc("pw") + ", " + enc("uuid-11") + ", NULL)",
                "INSERT INTO as_edge_policy (id, name, contentFlag) VALUES (5, 'plan-5', 0), (6, 'vm-plan', 2)",
                "INSERT INTO as_edge_policy_host_map (hostid, policytype, policyid) VALUES (1, 6, 5), (2, 6, 5), (3, 6, 6)",
                "INSERT INTO as_edge_node_plan_role_map (planId, planTaskUUID, nodeId, role) VALUES (5, 'task-5', 10, 1), (5, 'task-5', 11, 2), (6, 'task-6', 10, 1)");
    }

    /** Passwords and uuids are stored encrypted. */
    private static String enc(String text) {
        // Returns a quoted SQL literal, so it can sit directly among the VALUES; the tests expect
        // the service to hand out the decrypted text, such as "pw-2".
        return "'" + DaoFactory.getEncrypt().encryptString(text) + "'";
    }

    /**
     * Only the node UUIDs are matched against the encrypted uuid column seeded above; the plan
     * UUID and node names are fixed filler. A UUID with no matching row makes the start throw.
     */
    private static AssuredRecoveryJobScript script(String... nodeUUIDs) {
        List<AssuredRecoveryNode> nodes = new ArrayList<AssuredRecoveryNode>();
        for (String uuid : nodeUUIDs) {
            AssuredRecoveryNode node = new AssuredRecoveryNode();
            node.setNodeUUID(uuid);
            node.setNodeName("name-" + uuid);
            nodes.add(node);
        }
        AssuredRecoveryJobScript script = new AssuredRecoveryJobScript();
        script.setPlanUUID("plan-uuid");
        script.setArNodes(nodes);
        return script;
    }

    /**
     * The Linux proxy's run is expected to get laterThanTime as a Date, so filter(0, 1000L) yields
     * new Date(1000L).
     */
    private static SessionFilter filter(int sessionTimeGroup, long laterThanTime) {
        SessionFilter filter = new SessionFilter();
        filter.setSessionTimeGroup(sessionTimeGroup);
        filter.setLaterThanTime(laterThanTime);
        return filter;
    }

    /**
     * Counts rows whose severity and message match exactly, so the expected messages must be
     * written word for word.
     */
    private static int logs(String severity, String message) {
        return count("as_edge_activity_log WHERE severity = '" + severity + "' AND message = '" + message + "'");
    }

    @Test
    void jobsAreStartedStoppedMonitoredCancelledAndStartedFromPlans() throws Exception {
        // The returned job UUIDs must match the agent's jobs in script order, and each job's node
        // is filled from that node's connect_info row, so the second job carries pw-2 and auth-2.
        // The agent's user name comes from proxy 10's own connect_info row.
        List<String> jobUUIDs = service.startAssuredRecovery(10, script("uuid-1", "uuid-2"));
        AssuredRecoveryAgent agent = AssuredRecoveryAgent.at(winProxy);
        List<Job> jobs = agent.getJobs();
        assertEquals(jobUUIDs, jobs.stream().map(j -> j.uuid).toList());
        assertEquals("pw-2", jobs.get(1).scriptNode.getPassword());
        assertEquals("auth-2", jobs.get(1).scriptNode.getNodeAuthID());
        assertEquals("proxy-admin", agent.getUserName());

        // After job 1 is stopped, the monitor list holds only job 2, tagged with proxy 10 as its
        // running server. Cancelling through that monitor leaves the two jobs STOPPED and CANCELED
        // in order.
        assertEquals(0, service.stopAssuredRecovery(10, jobUUIDs.get(0)));
        List<FlashJobMonitor> monitors = service.getAssuredRecoveryJobMonitor(10);
        assertEquals(List.of(jobUUIDs.get(1)), monitors.stream().map(FlashJobMonitor::getJobUUID).toList());
        assertEquals(10, monitors.get(0).getRunningServerId());
        service.cancelArJob(monitors.get(0));
        assertEquals(List.of(JobState.STOPPED, JobState.CANCELED), agent.getJobs().stream().map(j -> j.state).toList());

        // Task-5 has Windows proxy 10 in role 1 and Linux proxy 11 in role 2. So the agent gets
        // one job per plan node, and the Linux server gets a single run for plan 5. Task-6 has
        // only the Windows proxy.
        service.startAssuredRecoveryFromPlan(5, "task-5", filter(0, 1000L));
        service.startAssuredRecoveryFromPlan(6, "task-6", filter(1, 0));
        // The first two jobs are the ones started directly above, so the plan-started jobs are
        // indexes 2 to 4.
        jobs = agent.getJobs().subList(2, 5);
        assertEquals(List.of("uuid-1", "uuid-2", "vm-instance-3"), jobs.stream().map(j -> j.nodeUUID).toList());
        assertEquals(List.of("task-5", "task-5", "task-6"), jobs.stream().map(j -> j.taskUUID).toList());
        List<ArRun> runs = LinuxBackupServer.at(linuxProxy).getArRuns();
        assertEquals(1, runs.size());
        assertEquals(5, runs.get(0).planId);
        assertEquals("task-5", runs.get(0).taskUUID);
        assertEquals(new Date(1000L), runs.get(0).laterThan);

        // Exactly three rows are expected: one for the cancel and one per plan start. The direct
        // starts and the stop add none.
        assertEquals(1, logs("Information", "The assured recovery test job was canceled."));
        assertEquals(1, logs("Information", "Started the assured recovery test job for plan plan-5."));
        assertEquals(1, logs("Information", "Started the assured recovery test job for plan vm-plan."));
        assertEquals(3, count("as_edge_activity_log"));
    }

    @Test
    void aSecondStartOnTheSameThreadReadsTheNodeAndProxyAfresh() throws Exception {
        // Both starts run on the test thread. If anything read by the first start were kept for
        // the thread, the second start would still see the old password and user name.
        service.startAssuredRecovery(10, script("uuid-1"));
        sql("UPDATE as_edge_connect_info SET password = " + enc("pw-new") + " WHERE hostid = 1",
                "UPDATE as_edge_connect_info SET username = 'renamed-admin' WHERE hostid = 10");

        service.startAssuredRecovery(10, script("uuid-1"));
        AssuredRecoveryAgent agent = AssuredRecoveryAgent.at(winProxy);
        assertEquals("pw-new", agent.getJobs().get(1).scriptNode.getPassword());
        assertEquals("renamed-admin", agent.getUserName());
    }

    @Test
    void aWindowsProxyThatCannotBeReachedIsLoggedAndKeepsTheLinuxProxyIdle() {
        // Host 12 has no connect_info row, and it is the Windows proxy for task-7, next to the
        // same Linux proxy 11.
        sql("INSERT INTO as_edge_host (rhostid, rhostname, dtype) VALUES (12, 'no-account', 'EdgeHost')",
                "INSERT INTO as_edge_node_plan_role_map (planId, planTaskUUID, nodeId, role) VALUES (5, 'task-7', 12, 1), (5, 'task-7', 11, 2)");

        // The failure must surface as an EdgeServiceFault. Its message is then repeated in an
        // Error log row after the plan-name prefix.
        EdgeServiceFault fault = assertThrows(EdgeServiceFault.class, () -> service.startAssuredRecoveryFromPlan(5, "task-7", filter(1, 0)));
        assertEquals(1, logs("Error", "Failed to start the assured recovery test job for plan plan-5: " + fault.getMessage()));
        // The Windows failure has to stop the start before the Linux proxy gets its run.
        assertTrue(LinuxBackupServer.at(linuxProxy).getArRuns().isEmpty());
    }

    @Test
    void aScriptNodeMissingFromTheDatabaseStopsTheStartBeforeTheProxyIsReached() {
        // Every script node must be found before anything is sent, so even uuid-1 must not reach
        // the agent.
        assertThrows(IllegalStateException.class, () -> service.startAssuredRecovery(10, script("uuid-1", "uuid-none")));
        assertTrue(AssuredRecoveryAgent.at(winProxy).getJobs().isEmpty());
    }

    @Test
    void aPlanWithoutPolicyInfoStartsNothingAndLogsNothing() throws Exception {
        // Plan 7 has a role-map row but no as_edge_policy row. The call must return quietly, with
        // no jobs, no log and no exception.
        sql("INSERT INTO as_edge_node_plan_role_map (planId, planTaskUUID, nodeId, role) VALUES (7, 'task-8', 10, 1)");

        service.startAssuredRecoveryFromPlan(7, "task-8", filter(1, 0));
        assertTrue(AssuredRecoveryAgent.at(winProxy).getJobs().isEmpty());
        assertEquals(0, count("as_edge_activity_log"));
    }

    @Test
    void aTaskWithoutProxiesStartsNothingAndLogsNothing() throws Exception {
        // No role-map row names task-none, so no proxy of either kind may be called.
        service.startAssuredRecoveryFromPlan(5, "task-none", filter(1, 0));
        assertTrue(AssuredRecoveryAgent.at(winProxy).getJobs().isEmpty());
        assertTrue(LinuxBackupServer.at(linuxProxy).getArRuns().isEmpty());
        assertEquals(0, count("as_edge_activity_log"));
    }

    @Test
    void aMonitorWithNoRunningServerIsNotCancelled() throws Exception {
        // The monitor carries only the job UUID and no running server id. Cancelling it must leave
        // the job RUNNING and write no log.
        String jobUUID = service.startAssuredRecovery(10, script("uuid-1")).get(0);
        FlashJobMonitor monitor = new FlashJobMonitor();
        monitor.setJobUUID(jobUUID);

        service.cancelArJob(monitor);
        assertEquals(JobState.RUNNING, AssuredRecoveryAgent.at(winProxy).getJobs().get(0).state);
        assertEquals(0, count("as_edge_activity_log"));
    }
}
