/*
 * Stand-in for a Linux backup server's web service. The server cannot run here, so each host name
 * gets one in-process instance (kept in a static registry). It keeps the assured-recovery runs it
 * is asked for, reports the machines registered on it that hold no licence yet, and keeps the
 * licence results the console sends for them. It also keeps the assured-recovery tasks of plans
 * (one per plan id and task uuid, with the machines they test) and the session passwords of the
 * tested nodes; nodes it holds no task for are refused.
 */
package standin;

import com.ca.mimenex.linuximaging.webservice.ILinuximagingService;
import com.ca.mimenex.linuximaging.webservice.data.ARTarget;
import com.ca.mimenex.linuximaging.webservice.data.ARTaskScript;
import com.ca.mimenex.linuximaging.webservice.data.NodeConfiguration;
import com.ca.mimenex.linuximaging.webservice.data.license.LicenseResult;
import com.ca.mimenex.linuximaging.webservice.data.license.LicensedMachine;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LinuxBackupServer implements ILinuximagingService {

    /** An assured-recovery run the server was asked for. */
    public static class ArRun {
        public final int planId;
        public final String taskUUID;
        public final Date laterThan;

        ArRun(int planId, String taskUUID, Date laterThan) {
            this.planId = planId;
            this.taskUUID = taskUUID;
            this.laterThan = laterThan;
        }
    }

    private static final Map<String, LinuxBackupServer> servers = new ConcurrentHashMap<String, LinuxBackupServer>();

    private final String uuid = UUID.randomUUID().toString();

    private final List<ArRun> arRuns = new ArrayList<ArRun>();

    private final List<LicensedMachine> machines = new ArrayList<LicensedMachine>();

    private final Map<String, LicenseResult> licenseResults = new LinkedHashMap<String, LicenseResult>();

    private int licenseQueries;

    private volatile String userName;

    /** The server on the host, connected with the account. */
    public static LinuxBackupServer connect(String hostName, String userName) {
        LinuxBackupServer server = at(hostName);
        server.userName = userName;
        return server;
    }

    public static LinuxBackupServer at(String hostName) {
        return servers.computeIfAbsent(hostName, h -> new LinuxBackupServer());
    }

    public String getUserName() {
        return userName;
    }

    /** Registers a machine the server protects. */
    public synchronized void addMachine(String hostname) {
        machines.add(new LicensedMachine(uuid, hostname));
    }

    public synchronized List<ArRun> getArRuns() {
        return new ArrayList<ArRun>(arRuns);
    }

    /** The latest result for each machine, by machine host name. */
    public synchronized Map<String, LicenseResult> getLicenseResults() {
        return new LinkedHashMap<String, LicenseResult>(licenseResults);
    }

    public synchronized int getLicenseQueries() {
        return licenseQueries;
    }

    @Override
    public synchronized int runArJobWithDate(int planId, String taskUUID, Date laterThan) {
        arRuns.add(new ArRun(planId, taskUUID, laterThan));
        return 0;
    }

    @Override
    public synchronized List<LicensedMachine> queryLicense() {
        licenseQueries++;
        List<LicensedMachine> wanting = new ArrayList<LicensedMachine>();
        for (LicensedMachine machine : machines) {
            LicenseResult result = licenseResults.get(machine.getHostname());
            if (result == null || result.getResult() != LicenseResult.LICENSED) {
                wanting.add(machine);
            }
        }
        return wanting;
    }

    @Override
    public synchronized void updateLicenseResult(List<LicensedMachine> machines, List<LicenseResult> results) {
        for (int i = 0; i < machines.size(); i++) {
            licenseResults.put(machines.get(i).getHostname(), results.get(i));
        }
    }

    // --- assured-recovery tasks and session passwords ---

    private final Map<String, ARTaskScript> arTasks = new LinkedHashMap<String, ARTaskScript>();

    private final Map<String, List<String>> sessionPasswords = new LinkedHashMap<String, List<String>>();

    private static String taskKey(int planId, String taskUUID) {
        return planId + "/" + taskUUID;
    }

    /** The plan's task as last saved, or null. */
    public synchronized ARTaskScript getArTask(int planId, String taskUUID) {
        return arTasks.get(taskKey(planId, taskUUID));
    }

    /** The node's session passwords as last configured, or null. */
    public synchronized List<String> getSessionPasswords(String nodeUUID) {
        return sessionPasswords.get(nodeUUID);
    }

    /** Replaces the plan's task; 1 (nothing kept) when a machine has no node uuid. */
    @Override
    public synchronized int saveAssureRecoveryTask(ARTaskScript script) {
        for (ARTarget target : script.getArTargetList()) {
            if (target.getNodeUUID() == null || target.getNodeUUID().isEmpty()) {
                return 1;
            }
        }
        arTasks.put(taskKey(script.getId(), script.getTaskUUID()), script);
        return 0;
    }

    /** 1 when the task or one of the nodes is not held; a task left with no machine is dropped. */
    @Override
    public synchronized int deleteARJobForNodes(int planId, String taskUUID, List<String> nodeUUIDs) {
        ARTaskScript script = arTasks.get(taskKey(planId, taskUUID));
        if (script == null) {
            return 1;
        }
        int removed = 0;
        for (Iterator<ARTarget> it = script.getArTargetList().iterator(); it.hasNext();) {
            if (nodeUUIDs.contains(it.next().getNodeUUID())) {
                it.remove();
                removed++;
            }
        }
        if (script.getArTargetList().isEmpty()) {
            arTasks.remove(taskKey(planId, taskUUID));
        }
        return removed == nodeUUIDs.size() ? 0 : 1;
    }

    /** Refuses the whole call when a node is in none of the kept tasks. */
    @Override
    public synchronized void configureNodeInfo(List<NodeConfiguration> nodeConfigurations) {
        for (NodeConfiguration configuration : nodeConfigurations) {
            if (!isTested(configuration.getNodeUUID())) {
                throw new IllegalArgumentException("no assured-recovery task tests node " + configuration.getNodeUUID());
            }
        }
        for (NodeConfiguration configuration : nodeConfigurations) {
            sessionPasswords.put(configuration.getNodeUUID(), configuration.getSessionPasswords());
        }
    }

    private boolean isTested(String nodeUUID) {
        for (ARTaskScript script : arTasks.values()) {
            for (ARTarget target : script.getArTargetList()) {
                if (target.getNodeUUID().equals(nodeUUID)) {
                    return true;
                }
            }
        }
        return false;
    }
}
