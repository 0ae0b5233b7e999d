package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the recovery point servers and tape-backup servers a plan writes to: an in-process
 * server, started under its host name, that keeps the plan settings it is sent by plan UUID and
 * removes them on request. A host name no server was started under is unknown.
 */
public class PlanSettingsServer {

    private static final Map<String, PlanSettingsServer> servers = new HashMap<String, PlanSettingsServer>();

    private final Map<String, String> planSettings = new HashMap<String, String>();

    public static synchronized PlanSettingsServer start(String hostName) {
        PlanSettingsServer server = new PlanSettingsServer();
        servers.put(hostName, server);
        return server;
    }

    /** The server started under the host name, or null when there is none. */
    public static synchronized PlanSettingsServer find(String hostName) {
        return servers.get(hostName);
    }

    public synchronized void savePlanSettings(String planUuid, String settings) {
        planSettings.put(planUuid, settings);
    }

    /** Removing a plan the server does not hold changes nothing. */
    public synchronized void removePlanSettings(String planUuid) {
        planSettings.remove(planUuid);
    }

    public synchronized String getPlanSettings(String planUuid) {
        return planSettings.get(planUuid);
    }
}
