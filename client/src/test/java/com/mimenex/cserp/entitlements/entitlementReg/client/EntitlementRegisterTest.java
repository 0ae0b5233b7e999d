/*
 * Drives EntitlementRegister end to end against an EntitlementServer on localhost that refuses
 * each call, checking the JSON each request carried and the files the client leaves in its data
 * folder. The server runs once for the class, and its request log is cleared before each test and
 * between steps, so counts and only() see just that step's calls. Each test gets a fresh temporary
 * data folder. The system properties set before each test win over entitlement.properties because
 * the utility's getSetting reads System.getProperty first.
 */
package com.mimenex.cserp.entitlements.entitlementReg.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mimenex.cserp.entitlements.entitlementReg.beans.UsageDetails;
import com.mimenex.cserp.entitlements.entitlementReg.utility.EntitlementRegisterUtility;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.EntitlementServer;

class EntitlementRegisterTest {

    private static final String REFUSED = "REQUEST_REFUSED";
    private static final String REGISTRATION = "EntitlementRegistration.properties";
    private static final String ENTITLEMENT_OBJECT = "EntitlementObject.properties";

    private static EntitlementServer server;

    @TempDir
    Path data;

    @BeforeAll
    static void startTheEntitlementServer() throws Exception {
        // Started at the /aerp context; the service URL is built from getPort, not from this
        // argument.
        server = EntitlementServer.start(0, "/aerp");
    }

    @AfterAll
    static void stopTheEntitlementServer() {
        server.stop();
    }

    @BeforeEach
    void clientSettings() throws Exception {
        // Every utility lookup sees these, so the client's files land in this test's folder and
        // its calls go to the local server.
        System.setProperty("entitlement.data.path", data.toString());
        System.setProperty("entitlement.service.url", "http://localhost:" + server.getPort() + "/aerp");
        server.getRequests().clear();
        // Each test starts with a registration file holding this retry setting; later store calls
        // merge into it.
        store(REGISTRATION, "AERP_WEBSERVICE_RETRYTIME", "1");
    }

    /** Adds the entries to a file of the data folder. */
    private void store(String name, String... entries) throws Exception {
        // Reading first makes calls add to a file rather than overwrite it; entries are key, value
        // pairs, and an odd count fails on entries[i + 1].
        Properties prop = read(name);
        for (int i = 0; i < entries.length; i += 2) {
            prop.setProperty(entries[i], entries[i + 1]);
        }
        Files.createDirectories(data.resolve(name).getParent());
        try (Writer out = Files.newBufferedWriter(data.resolve(name))) {
            prop.store(out, null);
        }
    }

    private Properties read(String name) throws Exception {
        Properties prop = new Properties();
        // A missing file reads as empty, as the utility's own load does, so absence shows up as
        // missing keys.
        if (Files.exists(data.resolve(name))) {
            try (Reader in = Files.newBufferedReader(data.resolve(name))) {
                prop.load(in);
            }
        }
        return prop;
    }

    /** The JSON of each request the server got at the path. */
    private static List<JSONObject> requests(String path) {
        // Each body is parsed as JSON, so a request whose content is not JSON fails the test here.
        return server.getRequests().stream().filter(r -> r.path.equals(path)).map(r -> new JSONObject(r.content)).collect(Collectors.toList());
    }

    /** The JSON of the one request the server got, which went to the path. */
    private static JSONObject only(String path) {
        // Counts all requests, not just those at the path; if the single one went elsewhere,
        // get(0) fails on an empty list.
        assertEquals(1, server.getRequests().size(), server.getRequests().toString());
        return requests(path).get(0);
    }

    private static String machineId() throws Exception {
        // The client derives the id the same way, a name-based UUID of the lower-cased host name,
        // so both match on one machine.
        return new EntitlementRegisterUtility().getUniqueMachineID();
    }

    @Test
    void onlineRegistrationIsRefusedWithTheDetailsKeptAndOfflineRegistrationIsArchived() throws Exception {
        // The five-argument form is the online registration, sent to v62/registerEntitlement.
        assertEquals(REFUSED, EntitlementRegister.registerEntitlement("Ann", "Lab", "555", "ann@lab.example", "NS-1"));
        JSONObject sent = only("/aerp/v62/registerEntitlement");
        assertEquals("ann@lab.example", sent.get("emailID"));
        assertEquals(machineId(), sent.get("udpServerID"));
        assertEquals("Online", sent.get("licenseMode"));
        // Even refused, the details and the reply's code are saved.
        Properties registration = read(REGISTRATION);
        assertEquals("NS-1", registration.get("REGISTER_NETSUITEID"));
        assertEquals(REFUSED, registration.get("REGISTRATION_RESPONE"));

        server.getRequests().clear();
        // The nine-argument form with offline set archives the registration under registerOffline,
        // with this machine's id as the old server id.
        assertEquals("OFFLINE_ACTIVATE_SAVE_SUCCESS", EntitlementRegister.registerEntitlement("Ann", "Lab", "555", "ann@lab.example", "NS-2", "SO-2", true, true, false));
        Properties archive = read("OfflineArchive/registerOffline.properties");
        assertEquals("NS-2", archive.get("REGISTER_NETSUITEID"));
        assertEquals(machineId(), archive.get("REGISTER_UDPSERVERID_OLD"));
        // saveRegistrationDetails adds this id to an offline registration that has none yet.
        assertNotNull(archive.get("REGISTER_OFFLINE_UNIQUEID"));
        // an offline activation is answered from the registration file
        assertEquals("ISOFFLINE_INACTIVE", EntitlementRegister.isActivated());
        assertTrue(server.getRequests().isEmpty());
        // the online refusal held nothing but its code, so it stands as no activation file
        assertFalse(Files.exists(data.resolve(ENTITLEMENT_OBJECT)));
        assertEquals("ACTIVATELICENSE_OFFLINE_FALIED_FILENOTFOUND", EntitlementRegister.getCustomerLicense().get("responseCode"));
    }

    @Test
    void detailsUpdateAndCancellationsReachTheServiceAndAreRefused() throws Exception {
        // With an order id and host name the call goes to v62/updateCustomerDetails rather than
        // registerEntitlement.
        assertEquals(REFUSED, EntitlementRegister.registerEntitlement("Ann", "Lab", "555", "ann@lab.example", "NS-1", "SO-1", false, true, false, false, "console-host", true));
        JSONObject update = only("/aerp/v62/updateCustomerDetails");
        assertEquals("SO-1", update.get("orderID"));
        assertEquals("console-host", update.get("hostName"));
        assertEquals("SO-1", read(REGISTRATION).get("REGISTER_ORDERID"));

        server.getRequests().clear();
        // Without an order id the cancellation goes to the unversioned path with the registration
        // id as fulFillmentNumber; with one, to v62 with orderID.
        assertEquals(REFUSED, EntitlementRegister.cancelRegistration("Ann", "Lab", "555", "ann@lab.example", "NS-1"));
        assertEquals("NS-1", only("/aerp/cancelRegistration").get("fulFillmentNumber"));
        assertEquals(REFUSED, EntitlementRegister.cancelRegistration("Ann", "Lab", "555", "ann@lab.example", "NS-1", "SO-1"));
        assertEquals("SO-1", requests("/aerp/v62/cancelRegistration").get(0).get("orderID"));
        // Refused cancellations leave the file as it was: no cancelled flag, and the order id
        // stays.
        Properties registration = read(REGISTRATION);
        assertFalse(registration.containsKey("REGISTRATION_CANCELLED"));
        assertEquals("SO-1", registration.get("REGISTER_ORDERID"));
    }

    @Test
    void licenceIsRefusedOnlineAndOfflineWithoutAMatchingActivationFile() throws Exception {
        // Without offline activation the check goes to the service, which refuses it.
        assertEquals(REFUSED, EntitlementRegister.isActivated());
        assertEquals(machineId(), only("/aerp/v62/isActivated").get("udpServerId"));

        server.getRequests().clear();
        JSONObject licence = EntitlementRegister.getCustomerLicense();
        assertEquals("ACTIVATE_LICENSE_FAILED", licence.get("responseCode"));
        assertFalse(licence.has("licenseKey"));
        assertEquals("24", only("/aerp/getCustomerLicense").get("validationFrequency"));

        server.getRequests().clear();
        // From here the offline path is taken and answered from files alone.
        store(REGISTRATION, "ISOFFLINE_ACTIVATED", "true", "REGISTER_OFFLINE_UNIQUEID", "u-1");
        assertEquals("ACTIVATELICENSE_OFFLINE_FALIED_FILENOTFOUND", EntitlementRegister.getCustomerLicense().get("responseCode"));
        // The unique id matches the registration, so the machine id alone makes the file
        // incompatible.
        store(ENTITLEMENT_OBJECT, "machineID", "another-machine", "regOfflineUniqueID", "u-1");
        assertEquals("ACTIVATELICENSE_OFFLINE_FALIED_INCOMPATIBILITY", EntitlementRegister.getCustomerLicense().get("responseCode"));
        assertNull(read(REGISTRATION).get("ISACTIVATED"));
        assertTrue(server.getRequests().isEmpty());
    }

    @Test
    void usageAndFileUploadsAreRefusedAfterTheirRetries() throws Exception {
        UsageDetails usage = new UsageDetails();
        usage.setPhysicalServers("2");
        usage.setVirtualServers("3");
        // The stored text holds backslash-escaped quotes; the request carries it unescaped.
        usage.setUsageSummaryObject("{\\\"physicalMachines\\\":2}");
        assertEquals(REFUSED, EntitlementRegister.uploadUsageDetails(usage));
        List<JSONObject> uploads = requests("/aerp/v62/uploadUsageDetails");
        // One refused upload yields three requests, the call and its retries.
        assertEquals(3, uploads.size());
        // The empty sockets value goes out as the number 0, and the server counts as numbers, not
        // the strings set above.
        assertEquals(0, uploads.get(0).get("sockets"));
        assertEquals(3, uploads.get(0).get("virtualServers"));
        assertEquals("{\"physicalMachines\":2}", uploads.get(0).get("licenseUsageSummary"));
        // The empty agent list is sent as the text of an empty JSON array.
        assertEquals("[]", uploads.get(0).get("agentDetails"));

        server.getRequests().clear();
        // getEntitlementFrequencies prefers the entitlement object's uploadFile over the setting.
        store(ENTITLEMENT_OBJECT, "uploadFile", "true");
        Path usageFile = Files.writeString(data.resolve("usage.xml"), "<usage/>");
        // With no ISUPLOAD_TOCLOUD stored, isUploadToCloud defaults to true, hence the CLOUD
        // prefix.
        assertEquals("UPLOADFILE_CLOUD_FAILED", EntitlementRegister.uploadFile(usageFile.toString(), null));
        List<JSONObject> urlRequests = requests("/aerp/v62/uploadFileCloud");
        assertEquals(3, urlRequests.size());
        assertEquals(machineId(), urlRequests.get(0).get("udpServerId"));
        assertEquals("GET", server.getRequests().get(0).method);
    }

    @Test
    void offlineDeactivationDropsTheActivationAndOnlineDeactivationIsRefused() throws Exception {
        store(REGISTRATION, "ISOFFLINE_ACTIVATED", "true", "ISACTIVATED", "true", "REGISTER_OFFLINE_UNIQUEID", "u-1",
                "REGISTER_UDPSERVERID", "old-id", "REGISTER_EMAILID", "ann@lab.example");
        store(ENTITLEMENT_OBJECT, "machineID", "old-id");
        // Offline deactivation clears the activation flags and unique id, archives under
        // deActivateOffline with the stored server id as the old one, and calls no service.
        assertEquals("DEACTIVATE_OFFLINE_SUCCESS", EntitlementRegister.deActivateOffline());
        Properties registration = read(REGISTRATION);
        assertFalse(registration.containsKey("ISOFFLINE_ACTIVATED"));
        assertFalse(registration.containsKey("ISACTIVATED"));
        assertFalse(registration.containsKey("REGISTER_OFFLINE_UNIQUEID"));
        assertEquals("ann@lab.example", registration.get("REGISTER_EMAILID"));
        assertEquals("old-id", read("OfflineArchive/deActivateOffline.properties").get("REGISTER_UDPSERVERID_OLD"));
        // no licence key is installed, so the entitlement object stays
        assertTrue(Files.exists(data.resolve(ENTITLEMENT_OBJECT)));
        assertTrue(server.getRequests().isEmpty());

        // The online form reports its own failure code rather than the refusal, and sends the
        // email still kept.
        assertEquals("DEACTIVATE_ONLINE_FAILED", EntitlementRegister.deActivateOnline());
        JSONObject sent = only("/aerp/deActivateOnline");
        assertEquals("Online", sent.get("licenseMode"));
        assertEquals("ann@lab.example", sent.get("emailID"));
    }

    @Test
    void notificationsAndOrderUploadsReachTheServiceAndAreRefused() throws Exception {
        assertEquals(0, EntitlementRegister.getNotifications().length());
        assertTrue(server.getRequests().isEmpty());
        store(REGISTRATION, "behaviourFlag", "1", "REGISTER_EMAILID", "ann@lab.example");
        // With behaviourFlag 1 the request goes out with the stored email; the refusal still
        // yields an empty array.
        assertEquals(0, EntitlementRegister.getNotifications().length());
        assertEquals("ann@lab.example", only("/aerp/getNotifications").get("emailID"));

        server.getRequests().clear();
        EntitlementRegister register = new EntitlementRegister();
        assertEquals(EntitlementServer.REFUSAL, register.uploadSalesOrderDetails());
        assertEquals(8, only("/aerp/uploadSalesOrderDetails").getJSONArray("Items").length());
        assertEquals(EntitlementServer.REFUSAL, register.uploadRMAOrderDetails("275017"));
        assertEquals("275017", requests("/aerp/uploadRMAOrderDetails").get(0).get("LinkedSalesOrderNumber"));
    }

    @Test
    void aReplyWithoutResponseCodeIsRetriedAndAnUnreachableServiceIsNot() throws Exception {
        // At /gone the reply has no responseCode; it is retried, three requests in all, and ends
        // in the exception code.
        System.setProperty("entitlement.service.url", "http://localhost:" + server.getPort() + "/gone");
        assertEquals("REGISTRATION_FAILED_EXCEPTION", EntitlementRegister.registerEntitlement("Ann", "Lab", "555", "ann@lab.example", "NS-1"));
        assertEquals(3, server.getRequests().size());

        server.getRequests().clear();
        // No service answers on port 1, so both calls end in their URI error codes.
        System.setProperty("entitlement.service.url", "http://localhost:1/aerp");
        assertEquals("REGISTRATION_FAILED_URI_ERROR", EntitlementRegister.registerEntitlement("Ann", "Lab", "555", "ann@lab.example", "NS-1"));
        assertEquals("ISACTIVATED_EXCEPTION_URIERROR", EntitlementRegister.isActivated());
    }
}
