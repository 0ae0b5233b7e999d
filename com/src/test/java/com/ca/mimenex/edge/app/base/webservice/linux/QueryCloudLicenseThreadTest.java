/*
 * Runs QueryCloudLicenseThread on the shared cached pool against Linux backup server objects
 * looked up by name, and waits for licence results to reach their machines. node writes a host row
 * with its cloud and protection type plus an account row, and registers one machine per server.
 * The test checks which nodes are queried: cloud Linux backup servers with an account, including
 * one inserted and one given its account while the thread runs, and no other node.
 */
package com.ca.mimenex.edge.app.base.webservice.linux;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.mimenex.edge.app.base.schedulers.EdgeExecutors;
import com.ca.mimenex.edge.app.base.webservice.contract.node.CloudType;
import com.ca.mimenex.edge.app.base.webservice.contract.node.ProtectionType;
import com.ca.mimenex.linuximaging.webservice.data.license.LicenseResult;
import com.mimenex.edge.app.base.dao.support.DaoTestSupport;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.LinuxBackupServer;

class QueryCloudLicenseThreadTest extends DaoTestSupport {

    /**
     * Protection type value that marks a node as a Linux backup server in these rows.
     */
    private static final int LINUX_SERVER = ProtectionType.LINUX_D2D_SERVER.getValue();

    /** A node in the cloud (0: none) with one machine wanting a licence on its stand-in. */
    private static void node(int id, String name, int cloudType, int protectionType) {
        sql("INSERT INTO as_edge_host (rhostid, rhostname, cloudType, protectionType, dtype) VALUES (" + id + ", '" + name + "', " + cloudType + ", " + protectionType + ", 'EdgeHost')",
                "INSERT INTO as_edge_connect_info (hostid, username) VALUES (" + id + ", 'root')");
        LinuxBackupServer.at(name).addMachine(name + "-vm");
    }

    /** The licence result the server's machine got, waited for up to ten seconds. */
    private static int resultOf(String server) throws InterruptedException {
        // Polls every 20 ms for up to ten seconds and returns as soon as the map holds any result,
        // reading the one for the machine node registered, named server plus "-vm".
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Map<String, LicenseResult> results = LinuxBackupServer.at(server).getLicenseResults();
            if (!results.isEmpty()) {
                return results.get(server + "-vm").getResult();
            }
        }
        throw new AssertionError("no licence result reached " + server);
    }

    /**
     * frequency is a static shared by every thread started here, so this one assignment reaches
     * all of them.
     */
    @AfterEach
    void parkThePollers() {
        // the polling thread and its query tasks never end; after their current sleep they wait
        QueryCloudLicenseThread.frequency = Integer.MAX_VALUE;
    }

    @Test
    void cloudLinuxBackupServersAreQueriedAndRefusedIncludingOneAddedLater() throws Exception {
        node(61, "lbs-aws", CloudType.AWS.getValue(), LINUX_SERVER);
        node(62, "lbs-aws-china", CloudType.AWS_CHINA.getValue(), LINUX_SERVER);
        node(63, "agent-aws", CloudType.AWS.getValue(), 0);
        node(64, "lbs-on-premises", 0, LINUX_SERVER);
        node(66, "lbs-account-later", CloudType.AWS.getValue(), LINUX_SERVER);
        // Node 66 starts without an account row, so it is not reached until the insert after the
        // sleep below.
        sql("DELETE FROM as_edge_connect_info WHERE hostid = 66");
        // A short frequency makes the thread repeat its rounds often enough for later changes to
        // be seen within resultOf's wait.
        QueryCloudLicenseThread.frequency = 50;
        EdgeExecutors.getCachedPool().submit(new QueryCloudLicenseThread());

        assertEquals(LicenseResult.NO_LICENSE, resultOf("lbs-aws"));
        assertEquals(LicenseResult.NO_LICENSE, resultOf("lbs-aws-china"));
        // Node 65 is inserted only after the thread has started, so it can only be found on a
        // later round.
        node(65, "lbs-aws-later", CloudType.AWS.getValue(), LINUX_SERVER);
        assertEquals(LicenseResult.NO_LICENSE, resultOf("lbs-aws-later"));
        // a server stored without an account is reached once its account is added
        Thread.sleep(200);
        sql("INSERT INTO as_edge_connect_info (hostid, username) VALUES (66, 'root')");
        assertEquals(LicenseResult.NO_LICENSE, resultOf("lbs-account-later"));
        // A cloud node of another protection type and a Linux backup server with cloud type 0 are
        // never queried.
        assertEquals(0, LinuxBackupServer.at("agent-aws").getLicenseQueries());
        assertEquals(0, LinuxBackupServer.at("lbs-on-premises").getLicenseQueries());
    }
}
