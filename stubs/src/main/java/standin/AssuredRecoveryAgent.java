/*
 * Stand-in for the backup agent's assured-recovery web service on a proxy node. The agent cannot
 * run here, so each proxy host name gets one in-process instance (kept in a static registry) that
 * keeps the jobs it is sent, one job per node of a script or of a plan run, and answers from them:
 * job uuids, monitors of the running jobs; stop and cancel change a job's state. It also keeps the
 * assured-recovery test configurations plans deploy (one per task uuid and node uuid) and the
 * session passwords of the nodes it tests; nodes it holds no configuration for are refused.
 */
package standin;

import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryJobScript;
import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryNode;
import com.ca.arcflash.instantvm.SARJobScript.SessionFilter;
import com.ca.arcflash.webservice.IAssuredRecoveryService;
import com.ca.arcflash.webservice.ID2DService;
import com.ca.arcflash.webservice.data.FlashJobMonitor;
import com.ca.arcflash.webservice.edge.data.policy.PolicyDeploymentError;
import com.ca.arcflash.webservice.edge.data.policy.SessionPasswordParameters;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AssuredRecoveryAgent implements IAssuredRecoveryService, ID2DService {

    public enum JobState { RUNNING, STOPPED, CANCELED }

    /** A job the agent was sent: from a script (planUUID, scriptNode) or from a plan run (taskUUID, sessionFilter). */
    public static class Job {
        public final String uuid = UUID.randomUUID().toString();
        public final String nodeUUID;
        public final String planUUID;
        public final String taskUUID;
        public final AssuredRecoveryNode scriptNode;
        public final SessionFilter sessionFilter;
        public volatile JobState state = JobState.RUNNING;

        Job(String nodeUUID, String planUUID, String taskUUID, AssuredRecoveryNode scriptNode, SessionFilter sessionFilter) {
            this.nodeUUID = nodeUUID;
            this.planUUID = planUUID;
            this.taskUUID = taskUUID;
            this.scriptNode = scriptNode;
            this.sessionFilter = sessionFilter;
        }
    }

    private static final Map<String, AssuredRecoveryAgent> agents = new ConcurrentHashMap<String, AssuredRecoveryAgent>();

    private final List<Job> jobs = new ArrayList<Job>();

    private volatile int serverId;

    private volatile String userName;

    /** The agent on the host, which is connected with the account and told the console's id for it. */
    public static AssuredRecoveryAgent connect(String hostName, int serverId, String userName) {
        AssuredRecoveryAgent agent = at(hostName);
        agent.serverId = serverId;
        agent.userName = userName;
        return agent;
    }

    public static AssuredRecoveryAgent at(String hostName) {
        return agents.computeIfAbsent(hostName, h -> new AssuredRecoveryAgent());
    }

    public String getUserName() {
        return userName;
    }

    public synchronized List<Job> getJobs() {
        return new ArrayList<Job>(jobs);
    }

    @Override
    public synchronized List<String> startAssuredRecovery(AssuredRecoveryJobScript jobScript) {
        List<String> uuids = new ArrayList<String>();
        for (AssuredRecoveryNode node : jobScript.getArNodes()) {
            Job job = new Job(node.getNodeUUID(), jobScript.getPlanUUID(), null, node, null);
            jobs.add(job);
            uuids.add(job.uuid);
        }
        return uuids;
    }

    @Override
    public long stopAssuredRecovery(String jobUUID) {
        return end(jobUUID, JobState.STOPPED);
    }

    @Override
    public synchronized List<FlashJobMonitor> getArJobMonitors(String planUUID) {
        List<FlashJobMonitor> monitors = new ArrayList<FlashJobMonitor>();
        for (Job job : jobs) {
            if (job.state == JobState.RUNNING && (planUUID == null || planUUID.equals(job.planUUID))) {
                FlashJobMonitor monitor = new FlashJobMonitor();
                monitor.setJobUUID(job.uuid);
                monitor.setD2dUuid(job.nodeUUID);
                monitor.setRunningServerId(serverId);
                monitors.add(monitor);
            }
        }
        return monitors;
    }

    @Override
    public synchronized void startAssuredRecoveryFromPlan(List<String> nodeUUIDs, String taskUUID, SessionFilter sessionFilter) {
        for (String nodeUUID : nodeUUIDs) {
            jobs.add(new Job(nodeUUID, null, taskUUID, null, sessionFilter));
        }
    }

    @Override
    public long cancelArJob(String jobUUID, int cancelType) {
        return end(jobUUID, JobState.CANCELED);
    }

    /** 0 when the job was running and now has the state, 1 when no such job runs. */
    private synchronized long end(String jobUUID, JobState state) {
        for (Job job : jobs) {
            if (job.uuid.equals(jobUUID) && job.state == JobState.RUNNING) {
                job.state = state;
                return 0;
            }
        }
        return 1;
    }

    // --- assured-recovery test configurations and session passwords ---

    /** A plan task's test of one node, as deployed by a console. */
    public static class ArConfiguration {
        public final String planGlobalUUID;
        public final String taskUUID;
        public final String edgeId;
        public final AssuredRecoveryNode node;

        ArConfiguration(String planGlobalUUID, String taskUUID, String edgeId, AssuredRecoveryNode node) {
            this.planGlobalUUID = planGlobalUUID;
            this.taskUUID = taskUUID;
            this.edgeId = edgeId;
            this.node = node;
        }
    }

    private final Map<String, ArConfiguration> configurations = new LinkedHashMap<String, ArConfiguration>();

    private final Map<String, List<String>> sessionPasswords = new LinkedHashMap<String, List<String>>();

    public synchronized List<ArConfiguration> getConfigurations() {
        return new ArrayList<ArConfiguration>(configurations.values());
    }

    /** The node's session passwords as last updated, or null. */
    public synchronized List<String> getSessionPasswords(String nodeUUID) {
        return sessionPasswords.get(nodeUUID);
    }

    /** Replaces the task's test of each node; a node without a uuid is refused. */
    @Override
    public synchronized List<PolicyDeploymentError> saveAssuredRecoveryConfiguration(AssuredRecoveryJobScript jobScript, String edgeId) {
        List<PolicyDeploymentError> errors = new ArrayList<PolicyDeploymentError>();
        String taskUUID = jobScript.getArTestInfos().get(0).getTaskUUID();
        for (AssuredRecoveryNode node : jobScript.getArNodes()) {
            if (node.getNodeUUID() == null || node.getNodeUUID().isEmpty()) {
                errors.add(error(node, "NodeNotIdentified"));
                continue;
            }
            configurations.put(taskUUID + "/" + node.getNodeUUID(), new ArConfiguration(jobScript.getPlanGlobalUUID(), taskUUID, edgeId, node));
        }
        return errors;
    }

    /** Drops the task's test of each node; a node of which the plan task has no test is an error. */
    @Override
    public synchronized List<PolicyDeploymentError> removeAssuredRecoveryConfiguration(String planGlobalUUID, String taskUUID,
            List<AssuredRecoveryNode> nodes, String edgeId) {
        List<PolicyDeploymentError> errors = new ArrayList<PolicyDeploymentError>();
        for (AssuredRecoveryNode node : nodes) {
            ArConfiguration configuration = configurations.get(taskUUID + "/" + node.getNodeUUID());
            if (configuration == null || !configuration.planGlobalUUID.equals(planGlobalUUID)) {
                errors.add(error(node, "NoAssuredRecoveryConfiguration"));
                continue;
            }
            configurations.remove(taskUUID + "/" + node.getNodeUUID());
        }
        return errors;
    }

    /** Refuses a node the agent tests nothing of. */
    @Override
    public synchronized void updateMspSessionPassword(SessionPasswordParameters parameters) {
        for (ArConfiguration configuration : configurations.values()) {
            if (configuration.node.getNodeUUID().equals(parameters.getNodeUUID())) {
                sessionPasswords.put(parameters.getNodeUUID(), new ArrayList<String>(parameters.getPasswords()));
                return;
            }
        }
        throw new IllegalArgumentException("no assured-recovery configuration tests node " + parameters.getNodeUUID());
    }

    private static PolicyDeploymentError error(AssuredRecoveryNode node, String errorCode) {
        PolicyDeploymentError error = new PolicyDeploymentError();
        error.setNodeUUID(node.getNodeUUID());
        error.setNodeName(node.getNodeName());
        error.setErrorCode(errorCode);
        error.setErrorType(1);
        return error;
    }
}
