package com.mimenex.cserp.entitlements.entitlementReg.utility;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local side of the entitlement client: its settings (entitlement.properties on the class path;
 * a system property of the same name takes precedence), the files it keeps in its data folder, this
 * machine's identity and the HTTP calls to the entitlement service.
 * <p>
 * The registration file holds the registration details and flags; the entitlement object file holds
 * what the service sent (an offline activation file is put in its place); the licence file lists the
 * installed licence keys by component code (code=key,key).
 */
public class EntitlementRegisterUtility {

    private static final Logger logger = Logger.getLogger(EntitlementRegisterUtility.class);

    private static final String REGISTRATION_FILE = "EntitlementRegistration.properties";
    private static final String ENTITLEMENT_OBJECT_FILE = "EntitlementObject.properties";
    private static final String LICENSE_FILE = "License.olf";
    private static final String ARCHIVE_FOLDER = "OfflineArchive";

    private static final Properties settings = new Properties();

    static {
        try (InputStream in = EntitlementRegisterUtility.class.getResourceAsStream("/entitlement.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read entitlement.properties", e);
        }
    }

    private static String getSetting(String key) {
        return System.getProperty(key, settings.getProperty(key));
    }

    private static Path dataFile(String name) {
        return Paths.get(getSetting("entitlement.data.path"), name);
    }

    private static Properties load(String name) throws IOException {
        Properties prop = new Properties();
        Path file = dataFile(name);
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                prop.load(in);
            }
        }
        return prop;
    }

    private static void store(Properties prop, String name) throws IOException {
        Path file = dataFile(name);
        Files.createDirectories(file.getParent());
        try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            prop.store(out, null);
        }
    }

    /** Sets the property, or leaves it as it is when the value is null. */
    private static void put(Properties prop, String key, Object value) {
        if (value != null) {
            prop.setProperty(key, value.toString());
        }
    }

    public static String getHostName() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }

    public String getlanguageForLocale() {
        return Locale.getDefault().getLanguage();
    }

    public String getCountryForLocale() {
        return Locale.getDefault().getCountry();
    }

    /** Whether the client runs in the console (setting entitlement.udp.console) rather than in an agent. */
    public boolean isUDPConsole() {
        return Boolean.parseBoolean(getSetting("entitlement.udp.console"));
    }

    /** This machine's id, derived from its host name. */
    public String getUniqueMachineID() throws UnknownHostException {
        return UUID.nameUUIDFromBytes(getHostName().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public Properties loadPropertiesFile() throws IOException {
        return load(REGISTRATION_FILE);
    }

    public void saveRegisterPropFile(Properties prop) throws IOException {
        store(prop, REGISTRATION_FILE);
    }

    public Properties loadEntitlementObjectProperties() throws IOException {
        return load(ENTITLEMENT_OBJECT_FILE);
    }

    public void deleteEntitlementObjectProperties() throws IOException {
        Files.deleteIfExists(dataFile(ENTITLEMENT_OBJECT_FILE));
    }

    public boolean isOfflineLicenseActivationFileExists() {
        return Files.exists(dataFile(ENTITLEMENT_OBJECT_FILE));
    }

    public boolean isOfflineActivated() throws IOException {
        return Boolean.parseBoolean(loadPropertiesFile().getProperty("ISOFFLINE_ACTIVATED"));
    }

    /** Whether usage goes to the cloud with its agent, OS, destination and application details; true until set otherwise. */
    public boolean isUploadToCloud() throws IOException {
        return Boolean.parseBoolean(loadPropertiesFile().getProperty("ISUPLOAD_TOCLOUD", "true"));
    }

    /**
     * Saves the registration details. Null values leave what is stored; an offline registration gets
     * an offline unique id once, which its activation file must carry. A new registration is no
     * longer a cancelled one.
     */
    public void saveRegistrationDetails(String netSuiteId, String udpServerID, String orderID, String emailID, String name, String company, String contactNumber,
            String uploadURL, String endUserEmailID, boolean isLicenseActivatedOnline, boolean isOfflineActivation, boolean isPIP, boolean isOverwriteFulfillmentLicenseActivated,
            String localeLanguage, String localeCountry, String timeZone, String productType, String hostName, String licenseMode, boolean overwriteFulfillment,
            boolean isActivateTrialMode) throws IOException {
        Properties prop = loadPropertiesFile();
        put(prop, "REGISTER_NETSUITEID", netSuiteId);
        put(prop, "REGISTER_UDPSERVERID", udpServerID);
        put(prop, "REGISTER_ORDERID", orderID);
        put(prop, "REGISTER_EMAILID", emailID);
        put(prop, "REGISTER_NAME", name);
        put(prop, "REGISTER_COMPANY", company);
        put(prop, "REGISTER_CONTACTNUMBER", contactNumber);
        put(prop, "REGISTER_UPLOADFILEURL", uploadURL);
        put(prop, "endUserEmailID", endUserEmailID);
        put(prop, "LICENSEACTIVATED_ONLINE", isLicenseActivatedOnline);
        put(prop, "ISOFFLINE_ACTIVATED", isOfflineActivation);
        put(prop, "ISUPLOAD_TOCLOUD", isPIP);
        put(prop, "OVERWRITEFULFILLMENT_LICENSEACTIVATED", isOverwriteFulfillmentLicenseActivated);
        put(prop, "REGISTER_LOCALE_LANGUAGE", localeLanguage);
        put(prop, "REGISTER_LOCALE_COUNTRY", localeCountry);
        put(prop, "REGISTER_TIMEZONE", timeZone);
        put(prop, "REGISTER_PRODUCTTYPE", productType);
        put(prop, "REGISTER_HOSTNAME", hostName);
        put(prop, "REGISTER_LICENSEMODE", licenseMode);
        put(prop, "REGISTER_OVERWRITEFULFILLMENT", overwriteFulfillment);
        put(prop, "REGISTER_TRIALMODE", isActivateTrialMode);
        if (isOfflineActivation && !prop.containsKey("REGISTER_OFFLINE_UNIQUEID")) {
            prop.setProperty("REGISTER_OFFLINE_UNIQUEID", UUID.randomUUID().toString());
        }
        prop.remove("REGISTRATION_CANCELLED");
        saveRegisterPropFile(prop);
    }

    /** Marks the registration cancelled; cancelling its order too forgets the stored order id. */
    public void saveRegistrationDetails(boolean isCancelled, boolean isOrderCancelled) throws IOException {
        Properties prop = loadPropertiesFile();
        put(prop, "REGISTRATION_CANCELLED", isCancelled);
        if (isOrderCancelled) {
            prop.remove("REGISTER_ORDERID");
        }
        saveRegisterPropFile(prop);
    }

    /** Keeps the URL the usage file is uploaded to. */
    public void saveRegistrationDetails(String uploadURL) throws IOException {
        Properties prop = loadPropertiesFile();
        prop.setProperty("REGISTER_UPLOADFILEURL", uploadURL);
        saveRegisterPropFile(prop);
    }

    public void saveLicenseComponentCodes(String componentCodes) throws IOException {
        Properties prop = loadPropertiesFile();
        prop.setProperty("componentCodes", componentCodes);
        saveRegisterPropFile(prop);
    }

    /**
     * Keeps a service reply: its code in the registration file, its other entries in the entitlement object file.
     * A reply holding nothing but its code is no entitlement object.
     */
    public void saveEntitlementObject(JSONObject reply, String responseCode) throws IOException {
        Properties prop = loadPropertiesFile();
        prop.setProperty("REGISTRATION_RESPONE", responseCode);
        saveRegisterPropFile(prop);
        if (reply.length() == 1 && reply.has("responseCode")) {
            return;
        }
        Properties entitlementObject = loadEntitlementObjectProperties();
        for (String key : reply.keySet()) {
            if (!key.equals("responseCode")) {
                entitlementObject.setProperty(key, reply.get(key).toString());
            }
        }
        store(entitlementObject, ENTITLEMENT_OBJECT_FILE);
    }

    /** The entitlement object as the service sends it, once URL-decoded: its JSON text. */
    public String getEncryptedEntitlementObject(String entitlementObject) {
        return entitlementObject;
    }

    /** The validation and upload frequencies (hours), the upload time stamp and the upload-file flag: the entitlement object's, else the settings'. */
    public HashMap<String, String> getEntitlementFrequencies() throws IOException {
        Properties entitlementObject = loadEntitlementObjectProperties();
        HashMap<String, String> frequencies = new HashMap<String, String>();
        for (String key : new String[] { "validationFrequency", "uploadFrequency", "uploadTimeStamp", "uploadFile" }) {
            frequencies.put(key, entitlementObject.getProperty(key, getSetting(key)));
        }
        return frequencies;
    }

    /** Readies the data folder before a request; isServiceRequest tells whether the service is called. */
    public void preProcessServiceRequest(boolean isServiceRequest) throws IOException {
        Files.createDirectories(dataFile(REGISTRATION_FILE).getParent());
        logger.debug("preProcessServiceRequest for " + (isServiceRequest ? getSetting("entitlement.service.url") : "an offline request"));
    }

    /**
     * Archives the registration details for an offline operation: a copy of the registration file
     * with the operation and the server id it was made under, for the user to take to the
     * entitlement portal.
     */
    public void createofflineArchiveFile(String operation, String udpServerIdOld) throws IOException {
        Properties archive = loadPropertiesFile();
        archive.setProperty("OPERATION", operation);
        put(archive, "REGISTER_UDPSERVERID_OLD", udpServerIdOld);
        store(archive, ARCHIVE_FOLDER + "/" + operation + ".properties");
    }

    /** The installed licence keys by component code, from the licence file; empty when none is installed. */
    public static HashMap<String, List<String>> getExistingLicenseKeys() throws IOException {
        HashMap<String, List<String>> keys = new HashMap<String, List<String>>();
        Properties licenses = load(LICENSE_FILE);
        for (String componentCode : licenses.stringPropertyNames()) {
            keys.put(componentCode, new ArrayList<String>(Arrays.asList(licenses.getProperty(componentCode).split(","))));
        }
        return keys;
    }

    /** Deletes the licence file, as after a failed install; no caller asks to back it up or restore it. */
    public static void preprocessLicenseOLFFile(boolean isBackup, boolean isRestore) {
        try {
            Files.deleteIfExists(dataFile(LICENSE_FILE));
        } catch (IOException e) {
            logger.error("preprocessLicenseOLFFile failed " + e);
        }
    }

    /** The URL of a service operation: entitlement.service.url followed by the operation's setting. */
    public String getWebServiceURL(String operation) {
        return getSetting("entitlement.service.url") + getSetting(operation);
    }

    public ClientConfig configureWebServiceAuth() {
        ClientConfig config = new DefaultClientConfig();
        Integer timeout = Integer.valueOf(getSetting("entitlement.timeout"));
        config.getProperties().put(ClientConfig.PROPERTY_CONNECT_TIMEOUT, timeout);
        config.getProperties().put(ClientConfig.PROPERTY_READ_TIMEOUT, timeout);
        return config;
    }

    /** A client whose connections go through the proxy the JVM's proxy selector picks for each URL. */
    public Client getProxyClient(ClientConfig config) {
        return Client.create(config);
    }

    /** Calls the service with no body; the first line of its reply as JSON, or null when there is none. */
    public JSONObject invokeWebService(URI uri, String method) throws IOException {
        ClientResponse response = getProxyClient(configureWebServiceAuth()).resource(uri).accept(MediaType.APPLICATION_JSON).method(method, ClientResponse.class);
        String line = new BufferedReader(new InputStreamReader(response.getEntityInputStream(), StandardCharsets.UTF_8)).readLine();
        if (line == null || line.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(line);
        } catch (JSONException e) {
            logger.error("invokeWebService reply is no JSON for " + uri);
            return null;
        }
    }

    /** Puts the file to the URL: UPLOADFILE_CLOUD_ or UPLOADFILE_SERVER_ followed by SUCCESS or FAILED. */
    public String uploadFileToURL(URL url, boolean isUploadToCloud, String filePath) throws IOException, URISyntaxException {
        ClientResponse response = getProxyClient(configureWebServiceAuth()).resource(url.toURI()).type(MediaType.APPLICATION_OCTET_STREAM)
                .put(ClientResponse.class, Files.readAllBytes(Paths.get(filePath)));
        return (isUploadToCloud ? "UPLOADFILE_CLOUD_" : "UPLOADFILE_SERVER_") + (response.getStatus() / 100 == 2 ? "SUCCESS" : "FAILED");
    }

    public JSONArray convertUDPApplicationDetailsToJSONArray(List<Map<String, String>> applications) {
        JSONArray array = new JSONArray();
        for (Map<String, String> application : applications) {
            array.put(new JSONObject(application));
        }
        return array;
    }
}
