/*
 * Stand-in for a Linux backup server's web service. The server cannot run here, so each host name
 * gets one in-process instance (kept in a static registry). It keeps the assured-recovery runs it
 * is asked for.
 */
package standin;

import com.ca.mimenex.linuximaging.webservice.ILinuximagingService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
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

    private final List<ArRun> arRuns = new ArrayList<ArRun>();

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

    public synchronized List<ArRun> getArRuns() {
        return new ArrayList<ArRun>(arRuns);
    }

    @Override
    public synchronized int runArJobWithDate(int planId, String taskUUID, Date laterThan) {
        arRuns.add(new ArRun(planId, taskUUID, laterThan));
        return 0;
    }
}
