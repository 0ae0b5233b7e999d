/*
 * Stand-in for a Linux backup server's web service. The server cannot run here, so each host name
 * gets one in-process instance (kept in a static registry). It keeps the assured-recovery runs it
 * is asked for, reports the machines registered on it that hold no licence yet, and keeps the
 * licence results the console sends for them.
 */
package standin;

import com.ca.mimenex.linuximaging.webservice.ILinuximagingService;
import com.ca.mimenex.linuximaging.webservice.data.license.LicenseResult;
import com.ca.mimenex.linuximaging.webservice.data.license.LicensedMachine;

import java.util.ArrayList;
import java.util.Date;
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
}
