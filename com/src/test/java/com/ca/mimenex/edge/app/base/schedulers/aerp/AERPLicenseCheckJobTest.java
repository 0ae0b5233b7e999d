/*
 * Runs the license check job against a local HTTP entitlement server that records the path and
 * body of each request. Before each test, system properties point the job at that server and at a
 * fresh temporary data directory. One test schedules the job through Quartz and checks that a
 * refused activation check writes no license file. The other calls the license request directly
 * and checks the usage counts built from host rows.
 */
package com.ca.mimenex.edge.app.base.schedulers.aerp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mimenex.edge.app.base.dao.support.DaoTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.SchedulerException;

import standin.EntitlementServer;

class AERPLicenseCheckJobTest extends DaoTestSupport {

    private static EntitlementServer server;

    @TempDir
    Path data;

    @BeforeAll
    static void startTheEntitlementServer() throws Exception {
        // Started on port 0; the port actually used is read back with getPort when the service URL
        // is built.
        server = EntitlementServer.start(0, "/aerp");
    }

    @AfterAll
    static void stopTheEntitlementServer() {
        server.stop();
    }

    @BeforeEach
    void clientSettings() {
        System.setProperty("entitlement.data.path", data.toString());
        System.setProperty("entitlement.service.url", "http://localhost:" + server.getPort() + "/aerp");
        // The server is static and shared by all tests, so earlier requests are dropped and
        // paths() reports only this test's calls.
        server.getRequests().clear();
    }

    private static String paths() {
        return server.getRequests().stream().map(r -> r.path).collect(Collectors.joining(" "));
    }

    @Test
    void quartzRunsTheJobWhoseActivationCheckIsRefusedSoNoKeyIsFetched() throws Exception {
        AERPLicenseSchedulerService.getInstance().submitAERPLicenseCheckJob(24);
        // Polls every 20 ms, for at most 10 seconds, until the first request arrives. It then
        // waits half a second more so any follow-up request the job would make is recorded before
        // the paths are compared.
        for (long end = System.currentTimeMillis() + 10000; server.getRequests().isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
        }
        Thread.sleep(500);
        assertEquals("/aerp/v62/isActivated", paths());
        assertFalse(Files.exists(data.resolve("License.olf")));

        // a frequency below one hour is refused
        assertThrows(SchedulerException.class, () -> AERPLicenseSchedulerService.getInstance().submitAERPLicenseCheckJob(0));
    }

    @Test
    void theLicenceRequestCarriesTheConsolesUsageAndIsRefused() {
        sql("INSERT INTO as_edge_host (rhostid, rhostname, isVisible, dtype) VALUES (1, 'server-1', 1, 'EdgeHost')",
                "INSERT INTO as_edge_host (rhostid, rhostname, isVisible, vmInstanceUuid, dtype) VALUES (2, 'vm-1', 1, 'vm-uuid-1', 'EdgeHost')",
                "INSERT INTO as_edge_host (rhostid, rhostname, isVisible, vmInstanceUuid, dtype) VALUES (3, 'vm-2', 1, 'vm-uuid-2', 'EdgeHost')",
                "INSERT INTO as_edge_host (rhostid, rhostname, isVisible, dtype) VALUES (4, 'hidden', 0, 'EdgeHost')");
        assertEquals("ACTIVATE_LICENSE_FAILED", new AERPLicenseCheckJob().activateLicenseForProduct(true));
        JSONObject sent = new JSONObject(server.getRequests().get(0).content);
        assertEquals("/aerp/getCustomerLicense", paths());
        assertEquals(true, sent.get("isProcessLicenseUsageDetails"));
        JSONObject summary = new JSONObject(sent.getString("licenseUsageSummary"));
        // Host 4 has isVisible 0 and is not counted. Of the visible hosts, the one without a VM
        // instance UUID counts as physical and the two with one count as virtual.
        assertEquals(1, summary.get("physicalMachines"));
        assertEquals(2, summary.get("virtualMachines"));
    }
}
