/*
 * Registers the local machine with a remote entitlement web service, checks its activation,
 * fetches its license keys, reports usage and deactivates it, keeping local state in properties
 * managed by EntitlementRegisterUtility. Each public static method builds a JSON request from its
 * arguments, stored REGISTER_* properties and machine and locale values from the utility. It sends
 * the request either URL-encoded into the path through invokeWebService, or as a JSON POST body
 * through the Jersey client from getProxyClient. It then parses the first reply line and maps its
 * responseCode to the string it returns. Offline mode skips the network and works from archive
 * files and stored entitlement properties. Retries recurse or loop after sleeping, counted in
 * static fields shared across methods.
 */
package com.mimenex.cserp.entitlements.entitlementReg.client;

import com.mimenex.cserp.entitlements.entitlementReg.beans.UsageDetails;
import com.mimenex.cserp.entitlements.entitlementReg.utility.EntitlementRegisterUtility;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;

import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This java class provides the entitlement registration related web services which are exposed.
 * 1. registerEntitlement
 * 2. isActivated
 * 3. uploadUsageDetails
 * 4. uploadFile
 * 5. cancelRegistration
 * 6. getCustomerLicense
 * 7. deActivateOffline
 * 8. updateCustomerDetails
 * 9. deActivateOnline
 * 
 * Every service returns a response code describing the result.
 */
public class EntitlementRegister {

	private static final Logger logger = Logger.getLogger(EntitlementRegisterUtility.class);
	/**
	 * Retry counter shared by registerEntitlement, updateCustomerDetails, uploadUsageDetails and
	 * the file-upload loop in uploadFile. It is raised before each retry and set back to 0 when a
	 * call ends without retrying. With the limit of 2, a call that keeps failing runs at counts 0,
	 * 1 and 2, which is three attempts in all.
	 */
	private static int AERP_WEBSERVICE_RETRYCOUNT = 0;
	/**
	 * Separate counter for uploadFile's request for an upload URL, so those retries do not use up
	 * the budget of the file-upload loop, which counts with AERP_WEBSERVICE_RETRYCOUNT.
	 */
	private static int AERP_WEBSERVICE_UPLOAD_RETRYCOUNT = 0;
	/**
	 * Upper bound for both counters; a retry happens only while a counter is strictly below this
	 * value.
	 */
	private static int AERP_WEBSERVICE_RETRYLIMIT = 2;
	/**
	 * Delay in milliseconds between retries, 2000 by default. Most service methods overwrite it
	 * from the AERP_WEBSERVICE_RETRYTIME property on every call, so a stored value of "5000" makes
	 * later retries sleep five seconds until a new value is read.
	 */
	private static int AERP_WEBSERVICE_RETRYTIME = 2*1000;
	private static Object iLock = new String("Lock");
	/**
	 * Filled once by the static initializer below; it stays null if selection fails.
	 */
	private static Proxy proxy = null;

	static{
		// Must be set before ProxySelector.getDefault().select is called, so that the default
		// selector takes the operating system's proxy settings into account when choosing a proxy.
		System.setProperty("java.net.useSystemProxies", "true");
		try {
			// Takes only the first proxy the default selector offers for a fixed http URI, which
			// can be a direct connection when no proxy is configured.
			proxy = ProxySelector.getDefault().select(new URI("http://www.yahoo.com/")).iterator().next();
		} catch (URISyntaxException e) {
			// Reached only if the literal URI cannot be parsed; the stack trace is printed and
			// proxy is left null.
			e.printStackTrace();
		}
	}

	/**
	 * This method will activate the current product against the AERP cloud web service and returns the status.
	 * @param name - Name of the customer
	 * @param company - company name of the customer
	 * @param contactNumber - customer contact number
	 * @param emailID - customer emailID
	 * @param netSuiteId - netsuite fulfillment number
	 * @return responseCode
	 */	
	public static String registerEntitlement(String name,String company,String contactNumber,String emailID,String netSuiteId){
		// Shortest form: empty orderID, online activation, isPIP true, no fulfillment overwrite,
		// no trial mode, and null hostName and locales, which the full overload resolves from the
		// utility. isUpdateOnly is false, so this always attempts activation.
		return registerEntitlement(name, company, contactNumber, emailID, netSuiteId, "", false, true,false,false,null,null,null,false);
	}

	/**
	 * This method will activate the current product against the AERP cloud web service and returns the status.
	 * @param name - Name of the customer
	 * @param company - company name of the customer
	 * @param contactNumber - customer contact number
	 * @param emailID - customer emailID
	 * @param netSuiteId - netsuite fulfillment number
	 * @param orderID - order id for the product
	 * @param isOfflineActivated - offline activation or online activation
	 * @param overwriteFulfillment - customer decides to overwrite the fullfilment enabled/not
	 * @param isUpdateOnly - if true updates customer details only without activating the product
	 * @return responseCode
	 */	
	public static String registerEntitlement(String name, String company, String contactNumber, String emailID, String netSuiteId, String orderID, boolean isOfflineActivated, boolean isPIP, boolean overwriteFulfillment,boolean isTrialMode,String hostName,boolean isUpdateOnly){
		// Passes null for both locales, so the full overload falls back to the utility's locale.
		// The online retry inside the full overload also goes through this form, so a retried call
		// resolves its locale again from those defaults.
		return registerEntitlement(name, company, contactNumber, emailID, netSuiteId, orderID, isOfflineActivated, isPIP, overwriteFulfillment, isTrialMode,hostName,null,null,isUpdateOnly);
	}
	
	
	/**
	 * This method will activate the current product against the AERP cloud web service and returns the status.
	 * @param name - Name of the customer
	 * @param company - company name of the customer
	 * @param contactNumber - customer contact number
	 * @param emailID - customer emailID
	 * @param netSuiteId - netsuite fulfillment number
	 * @param orderID - order id for the product
	 * @param isOfflineActivated - offline activation or online activation
	 * @param overwriteFulfillment - customer decides to overwrite the fullfilment enabled/not
	 * @return responseCode
	 */	
	public static String registerEntitlement(String name, String company, String contactNumber, String emailID, String netSuiteId, String orderID, boolean isOfflineActivated, boolean isPIP, boolean overwriteFulfillment){
		// Like the twelve-argument form but fixes trial mode off, hostName null and both locales
		// null, leaving all of them to the full overload's defaults.
		return registerEntitlement(name, company, contactNumber, emailID, netSuiteId, orderID, isOfflineActivated, isPIP, overwriteFulfillment, false,null,null,null,false);
	}

	/**
	 * This method will activate the license and returns the status
	 * @param name - name of customer
	 * @param company - company details of customer
	 * @param contactNumber - customer contact number
	 * @param emailID - customer emailID
	 * @param netSuiteId - customer NetSuiteID
	 * @param locale_country - locale country of caller to register
	 * @param locale_language - locale language of caller to register
	 * @return responseCode
	 */	
	public static String registerEntitlement(String name, String company, String contactNumber, String emailID, String netSuiteId, String locale_country, String locale_language){
		// Lets the caller give the locale, while forcing online, non-trial, non-update mode.
		// Unlike the five-argument form, isPIP is false here.
		return registerEntitlement(name, company, contactNumber, emailID, netSuiteId, "", false, false, false, false, null, locale_country, locale_language,false);
	}	


	/*	Activate the registration for end user.
	 * 	1. If isOfflineActivation is set to false then it will activate the end user against cloud and save the registration details.
	 * 	2. If isOfflineActivation is true then it will save the registration details and archive the previous registration details.
	 *   	Parameters
	 *   - name - name of end user
	 *   - company - company details of end user
	 *   - contactNumber - contact number of end user
	 *   - emailID - email id of end user
	 *   - orderID - sales / SO number of order
	 *   - netSuiteId - net suite fulfillment number of end user
	 *   - locale_country - locale country of caller to register
	 *   - locale_language - locale language of caller to register
	 *   - isOfflineActivation - if this option is set to true then the internet activation will be skipped
	 *   - isActivateTrialMode- used to activate the trial mode license
	 *   - hostName- host machine name
	 *   - isUpdateOnly- set this to true if you want to update the customer details only.
	 * return response code 
	 */
	public static String registerEntitlement(String name, String company, String contactNumber, String emailID, String netSuiteId, String orderID, boolean isOfflineActivation, boolean isPIP, boolean overwriteFulfillment,boolean isActivateTrialMode,String hostName,String locale_country,String locale_language,boolean isUpdateOnly){
		// Default result; it survives when the service gives no reply, an unparsable reply or a
		// reply with no responseCode. That value is also the only one that triggers a retry below.
		String responseCode = "REGISTRATION_FAILED_EXCEPTION";
		// Declared outside the try so the catch block can log whichever URL was in use when the
		// exception happened.
		String url = "";
		EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
		try{
			// Update-only requests skip activation entirely. The locale arguments are not
			// forwarded, because updateCustomerDetails reads the locale from the utility itself.
			if(isUpdateOnly){
				return updateCustomerDetails(name, company, contactNumber, emailID, netSuiteId, orderID, isOfflineActivation, isPIP, isActivateTrialMode, hostName,overwriteFulfillment);
			}

			// Null text fields become empty strings so they go into the request and the saved
			// details as "". emailID is not normalized and passes through as given.
			name = (name == null ? "" : name);
			company = (company == null ? "" : company);
			contactNumber = (contactNumber == null ? "" : contactNumber);
			netSuiteId = (netSuiteId == null ? "" : netSuiteId);

			// A null or empty locale argument falls back to the utility's value; a non-empty one,
			// such as "fr", is used unchanged.
			locale_language = (locale_language == null || locale_language.isEmpty() ? entitlementRegisterUtility.getlanguageForLocale() : locale_language);
			locale_country = (locale_country == null || locale_country.isEmpty() ? entitlementRegisterUtility.getCountryForLocale() : locale_country);

			// Long display name of the JVM's default time zone, sent as a string rather than as a
			// zone ID.
			String timeZone = TimeZone.getDefault().getDisplayName();
			// productType is one of two literals: the console string when isUDPConsole is true,
			// otherwise "Agent". The same choice also selects the URI key and the transport below.
			String productType = (entitlementRegisterUtility.isUDPConsole()?"Mimenex UDP":"Agent");
			hostName = (hostName == null || hostName.isEmpty() ?EntitlementRegisterUtility.getHostName():hostName);

			// Note the differing case, "offline" against "Online"; these exact strings go to the
			// service and to the saved details.
			String licenseMode = (isOfflineActivation?"offline":"Online");

			boolean isUDPConsole = entitlementRegisterUtility.isUDPConsole();

			Properties prop = entitlementRegisterUtility.loadPropertiesFile();
			// Server ID saved by an earlier registration, or "" if none, sent as udpServerID_old
			// so the service can relate the new machine ID to the previous one.
			String udpServerID_old = (prop.containsKey("REGISTER_UDPSERVERID")?prop.getProperty("REGISTER_UDPSERVERID"):"");			
			// A non-numeric retry-time property throws NumberFormatException, which the outer
			// catch turns into REGISTRATION_FAILED_URI_ERROR without contacting the service.
			AERP_WEBSERVICE_RETRYTIME = prop.getProperty("AERP_WEBSERVICE_RETRYTIME")!=null && !prop.getProperty("AERP_WEBSERVICE_RETRYTIME").isEmpty()?Integer.parseInt(prop.getProperty("AERP_WEBSERVICE_RETRYTIME")):AERP_WEBSERVICE_RETRYTIME;
			String udpServerID = entitlementRegisterUtility.getUniqueMachineID();
			// The previous trial flag, order ID and fulfillment ID are read so the pre-call save
			// below can keep them while new contact details are stored.
			String old_isActivateTrialMode = (prop.containsKey("REGISTER_TRIALMODE")?prop.getProperty("REGISTER_TRIALMODE"):"");
			String old_orderid = (prop.containsKey("REGISTER_ORDERID")?prop.getProperty("REGISTER_ORDERID"):"");
			String old_netSuiteId = (prop.containsKey("REGISTER_NETSUITEID")?prop.getProperty("REGISTER_NETSUITEID"):"");				
			if(!isOfflineActivation){
				// Saved before the request: new name, company, email and contact number, but the
				// old netSuiteId, orderID and trial flag. Contact details are thus stored even if
				// the call fails, and the identifiers change only after a reply that allows it.
				entitlementRegisterUtility.saveRegistrationDetails(old_netSuiteId, udpServerID, old_orderid, emailID, name, company, contactNumber, null, null, false, isOfflineActivation, isPIP, false, locale_language, locale_country, timeZone, productType, hostName,licenseMode,overwriteFulfillment,Boolean.parseBoolean(old_isActivateTrialMode));
				// The console uses the V62 endpoint with a JSON POST body; other products use the
				// older endpoint with the JSON carried in the path.
				url = entitlementRegisterUtility.getWebServiceURL(isUDPConsole?"ENTITLEMENTREGISTER_V62_URI":"ENTITLEMENTREGISTER_URI");

				JSONObject requestJSONObject = new JSONObject();

				requestJSONObject.put("name", name);
				requestJSONObject.put("company", company);
				requestJSONObject.put("contactNumber", contactNumber);
				requestJSONObject.put("emailID", emailID);
				requestJSONObject.put("netSuiteId", netSuiteId);
				requestJSONObject.put("udpServerID", udpServerID);
				requestJSONObject.put("udpServerID_old", udpServerID_old);
				requestJSONObject.put("orderID", orderID);
				requestJSONObject.put("locale_language", locale_language);
				requestJSONObject.put("locale_country", locale_country);
				requestJSONObject.put("timeZone", timeZone);
				requestJSONObject.put("isPIP", isPIP);
				requestJSONObject.put("productType", productType);
				requestJSONObject.put("licenseMode", licenseMode);
				requestJSONObject.put("overwriteFulfillment", overwriteFulfillment);
				requestJSONObject.put("isActivateTrialMode", isActivateTrialMode);
				requestJSONObject.put("hostName", hostName);

				JSONObject responseJSONObj=null;
				// Non-console path: the whole request JSON is URL-encoded into a single path
				// segment and sent by POST through invokeWebService.
				if(!isUDPConsole){
					// URLEncoder uses form encoding, so a request beginning {"name":"A B" becomes
					// %7B%22name%22%3A%22A+B%22, appended after a slash to the configured URL.
					URL uri = new URL(url+"/"+URLEncoder.encode(requestJSONObject.toString(), "UTF-8"));				
					logger.debug("url"+uri);	
					responseJSONObj = entitlementRegisterUtility.invokeWebService(new URI(uri.toString()), "POST");
					logger.debug("registerEntitlement success for the uri"+uri);	

				}else{		
					// Console path: an authenticated Jersey client posts the JSON string as the
					// body with an application/json content type.
					ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
					Client client = entitlementRegisterUtility.getProxyClient(config); 
					WebResource resource = client.resource(url);

					ClientResponse clientResponse = 
							resource.type(MediaType.APPLICATION_JSON).post(ClientResponse.class,
									requestJSONObject.toString());

					InputStream in = clientResponse.getEntityInputStream();        
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));

					// Only the first line of the reply body is read and parsed; any further lines
					// are ignored.
					String response = reader.readLine();
					if (response != null && !response.isEmpty()) { 
						try{
							// A parse failure is logged and swallowed, so responseJSONObj stays
							// null, the default code stays in place and the retry below can run.
							responseJSONObj = new JSONObject(response);
						}catch(Exception e){
							logger.error("Exception in responseJSON for registerEntitlement"+e.getMessage());
						}
						logger.debug("registerEntitlement success for the uri"+url);	
					}
				}

				// A reply without a responseCode key leaves the default code in place, the same as
				// no reply at all.
				if(responseJSONObj!=null && responseJSONObj.has("responseCode")){
					responseCode = responseJSONObj.get("responseCode").toString();
					// The whole reply is stored through the utility together with its code,
					// whatever that code is.
					entitlementRegisterUtility.saveEntitlementObject(responseJSONObj,responseCode);
				}

				// registration details are kept only if the failure is not caused by invalid details
				if(!responseCode.equalsIgnoreCase("REGISTRATION_FAILED_INVALIDDETAILS") && !responseCode.equalsIgnoreCase("REGISTRATION_FAILED_ORDERID_MISMATCH") && !responseCode.equalsIgnoreCase("REGISTRATION_FAILED_ACTIVATED_ONLINE") && !responseCode.equalsIgnoreCase("REGISTRATION_FAILED_SALESORDERITEMS_EMPTY")){
					// Any code outside the four listed ones, including the default exception code,
					// now overwrites the saved netSuiteId, orderID and trial flag with this call's
					// values. It also sets the server ID to the current machine's.
					entitlementRegisterUtility.saveRegistrationDetails(netSuiteId, udpServerID, orderID, emailID, name, company, contactNumber, null, null, false, isOfflineActivation, isPIP, false, locale_language, locale_country, timeZone, productType, hostName,licenseMode,overwriteFulfillment,isActivateTrialMode);
				}

				logger.debug("Result registerEntitlement responseCode is"+responseCode);
				// Retries only the exception code, not failures the service reports. Trace: count
				// 0 fails, so count becomes 1, then sleep and recurse; count 1 fails, so count
				// becomes 2, then sleep and recurse; the third failure sees 2 < 2 false, resets
				// the count and returns the exception code.
				if((AERP_WEBSERVICE_RETRYCOUNT < AERP_WEBSERVICE_RETRYLIMIT) && (responseCode.equalsIgnoreCase("REGISTRATION_FAILED_EXCEPTION"))){
					logger.debug("Retry"+AERP_WEBSERVICE_RETRYCOUNT);

					AERP_WEBSERVICE_RETRYCOUNT++;				

					logger.debug("Retry for registerEntitlement AERP_WEBSERVICE_RETRYCOUNT "+AERP_WEBSERVICE_RETRYCOUNT);
					logger.debug("sleeping thread for "+AERP_WEBSERVICE_RETRYTIME+" registerEntitlement Web Service for response code "+responseCode);

					Thread.sleep(AERP_WEBSERVICE_RETRYTIME);

					logger.debug("Start retrying registerEntitlement for Web Service uri "+url);
					// The innermost call's code is returned straight through every level of the
					// recursion. The already resolved hostName is passed on, while the locales
					// revert to the utility's defaults via the twelve-argument overload.
					return registerEntitlement(name, company, contactNumber, emailID, netSuiteId, orderID, isOfflineActivation, isPIP, overwriteFulfillment,isActivateTrialMode,hostName,isUpdateOnly);
				}
				// Reached by the call that stops retrying, so the next independent call starts
				// with a fresh budget.
				AERP_WEBSERVICE_RETRYCOUNT = 0;	
			}else{
				//if offline activation is set to on then directly archive old registration details
				entitlementRegisterUtility.saveRegistrationDetails(netSuiteId, udpServerID, orderID, emailID, name, company, contactNumber, null, null, false, isOfflineActivation, isPIP, false, locale_language, locale_country, timeZone, productType, hostName,licenseMode,overwriteFulfillment,isActivateTrialMode);
				// Archive file labelled registerOffline, created with the server ID from before
				// this call; it is the offline counterpart of the online request.
				entitlementRegisterUtility.createofflineArchiveFile("registerOffline", udpServerID_old);
				
				responseCode = "OFFLINE_ACTIVATE_SAVE_SUCCESS";
			}
		}catch(Exception e){
			logger.error("registerEntitlement failed, Please check web service uri "+url+"Exception "+e.getMessage());
			e.printStackTrace();
			// Any exception, whether URL building, network or property errors, ends as
			// REGISTRATION_FAILED_URI_ERROR and is not retried.
			responseCode = "REGISTRATION_FAILED_URI_ERROR";
		}
		return responseCode;
	}

	/**
	 * Method to updateCustomerDetails
	 * @param name
	 * @param company
	 * @param contactNumber
	 * @param emailID
	 * @param netSuiteId
	 * @param orderID
	 * @param isOfflineActivation
	 * @param isPIP
	 * @param isActivateTrialMode
	 * @param hostName
	 * @param overwriteFulfillment
	 * @return response code
	 */
	public static String updateCustomerDetails(String name, String company, String contactNumber, String emailID, String netSuiteId, String orderID, boolean isOfflineActivation, boolean isPIP, boolean isActivateTrialMode,String hostName,boolean overwriteFulfillment){
		// Default result, which also serves as the retry trigger below when the service gives no
		// usable code.
		String responseCode = "UPDATECUSTOMERDETAILS_FAILED";
		String url = "";
		EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
		try{

			// Null text fields become "", as in registerEntitlement; emailID passes through
			// unchanged.
			name = (name == null ? "" : name);
			company = (company == null ? "" : company);
			contactNumber = (contactNumber == null ? "" : contactNumber);
			netSuiteId = (netSuiteId == null ? "" : netSuiteId);
			
			// The locale always comes from the utility here; this method takes no locale
			// arguments.
			String locale_language = entitlementRegisterUtility.getlanguageForLocale();
			String locale_country = entitlementRegisterUtility.getCountryForLocale();

			String timeZone = TimeZone.getDefault().getDisplayName();
			String productType = (entitlementRegisterUtility.isUDPConsole()?"Mimenex UDP":"Agent");
			
			hostName = (hostName == null || hostName.isEmpty() ?EntitlementRegisterUtility.getHostName():hostName);
			String licenseMode = (isOfflineActivation?"offline":"Online");

			// Loaded for the previous server ID and the retry delay; unlike registerEntitlement,
			// no old identifiers are kept.
			Properties prop = entitlementRegisterUtility.loadPropertiesFile();
			String udpServerID_old = (prop.containsKey("REGISTER_UDPSERVERID")?prop.getProperty("REGISTER_UDPSERVERID"):"");			
			// A non-numeric property value throws, and the outer catch returns
			// UPDATECUSTOMERDETAILS_FAILED.
			AERP_WEBSERVICE_RETRYTIME = prop.getProperty("AERP_WEBSERVICE_RETRYTIME")!=null && !prop.getProperty("AERP_WEBSERVICE_RETRYTIME").isEmpty()?Integer.parseInt(prop.getProperty("AERP_WEBSERVICE_RETRYTIME")):AERP_WEBSERVICE_RETRYTIME;
			String udpServerID = entitlementRegisterUtility.getUniqueMachineID();
			
			// Every field, the identifiers included, is saved before any network call and in both
			// modes, so local details change even when the service later fails.
			entitlementRegisterUtility.saveRegistrationDetails(netSuiteId, udpServerID, orderID, emailID, name, company, contactNumber, null, null, false, isOfflineActivation, isPIP, false, locale_language, locale_country, timeZone, productType, hostName,licenseMode,overwriteFulfillment,isActivateTrialMode);			
				
			if(!isOfflineActivation){
				
				// Always the V62 URI and a Jersey JSON POST, whatever the product type, unlike
				// registerEntitlement's split by console type.
				url = entitlementRegisterUtility.getWebServiceURL("UPDATECUSTOMER_V62_URI");
				JSONObject requestJSONObject = new JSONObject();

				requestJSONObject.put("name", name);
				requestJSONObject.put("company", company);
				requestJSONObject.put("contactNumber", contactNumber);
				requestJSONObject.put("emailID", emailID);
				requestJSONObject.put("netSuiteId", netSuiteId);
				requestJSONObject.put("udpServerID", udpServerID);
				requestJSONObject.put("udpServerID_old", udpServerID_old);
				requestJSONObject.put("orderID", orderID);
				requestJSONObject.put("locale_language", locale_language);
				requestJSONObject.put("locale_country", locale_country);
				requestJSONObject.put("timeZone", timeZone);
				requestJSONObject.put("isPIP", isPIP);
				requestJSONObject.put("productType", productType);
				requestJSONObject.put("licenseMode", licenseMode);
				requestJSONObject.put("overwriteFulfillment", overwriteFulfillment);
				requestJSONObject.put("isActivateTrialMode", isActivateTrialMode);
				requestJSONObject.put("hostName", hostName);

				JSONObject responseJSONObj=null;
				
					ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
					Client client = entitlementRegisterUtility.getProxyClient(config); 
					WebResource resource = client.resource(url);

					ClientResponse clientResponse = 
							resource.type(MediaType.APPLICATION_JSON).post(ClientResponse.class,
									requestJSONObject.toString());

					InputStream in = clientResponse.getEntityInputStream();        
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));

					String response = reader.readLine();
					// Only the first reply line is parsed; a parse failure is logged and leaves
					// responseJSONObj null.
					if (response != null && !response.isEmpty()) { 
						try{
							responseJSONObj = new JSONObject(response);
						}catch(Exception e){
							logger.error("Exception in responseJSON for registerEntitlement"+e.getMessage());
						}
						logger.debug("registerEntitlement success for the uri"+url);	
					}

				// A reply carrying a responseCode replaces the default and is stored with the
				// utility; otherwise the default stands and drives the retry.
				if(responseJSONObj!=null && responseJSONObj.has("responseCode")){
					responseCode = responseJSONObj.get("responseCode").toString();
					entitlementRegisterUtility.saveEntitlementObject(responseJSONObj,responseCode);
				}
				logger.debug("Result updateCustomerDetails responseCode is"+responseCode);
				// Retries while the code is still the default, sharing AERP_WEBSERVICE_RETRYCOUNT
				// with registerEntitlement and the upload methods, so at most three attempts are
				// made when starting from 0.
				if((AERP_WEBSERVICE_RETRYCOUNT < AERP_WEBSERVICE_RETRYLIMIT) && (responseCode.equalsIgnoreCase("UPDATECUSTOMERDETAILS_FAILED"))){
					logger.debug("Retry"+AERP_WEBSERVICE_RETRYCOUNT);

					AERP_WEBSERVICE_RETRYCOUNT++;				

					logger.debug("Retry for registerEntitlement AERP_WEBSERVICE_RETRYCOUNT "+AERP_WEBSERVICE_RETRYCOUNT);
					logger.debug("sleeping thread for "+AERP_WEBSERVICE_RETRYTIME+" registerEntitlement Web Service for response code "+responseCode);

					Thread.sleep(AERP_WEBSERVICE_RETRYTIME);

					logger.debug("Start retrying registerEntitlement for Web Service uri "+url);
					// The details are saved again on every recursive attempt, since the save at
					// the top runs before the network call.
					return updateCustomerDetails(name, company, contactNumber, emailID, netSuiteId, orderID, isOfflineActivation, isPIP,isActivateTrialMode,hostName,overwriteFulfillment);
				}
				// Reset by the call that stops retrying.
				AERP_WEBSERVICE_RETRYCOUNT = 0;	
			}else{
				//if offline activation is set to on then directly archive old registration details
				entitlementRegisterUtility.createofflineArchiveFile("updateCustomerDetailsOffline", udpServerID_old);
				responseCode = "OFFLINE_ACTIVATE_SAVE_SUCCESS";
			}
		}catch(Exception e){
			logger.error("registerEntitlement failed, Please check web service uri "+url+"Exception "+e.getMessage());
			e.printStackTrace();
			// Any exception gives the same code as an empty reply, so callers cannot tell the two
			// apart by code.
			responseCode = "UPDATECUSTOMERDETAILS_FAILED";
		}
		return responseCode;
	}

	/**
	 * Deactivate the customer registration details with entitlement registration web service
	 * return response code
	 */	
	public static String cancelRegistration(String name,String company,String contactNumber,String emailID,String netSuiteId){
		// Older cancellation request without orderID or trial flag. Null text fields become ""
		// first, and the fulfillment ID is sent under the key fulFillmentNumber.
		logger.debug("In cancelRegistration");
		// Returned when the service replies with nothing or with unparsable JSON; exceptions
		// outside the parse give CANCELREGISTRATION_URI_ERROR instead.
		String responseCode = "CANCELREGISTRATION_FAILED_EXCEPTION";
		String url = "";
		EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
		try{
			name = (name == null ? "" : name);
			company = (company == null ? "" : company);
			contactNumber = (contactNumber == null ? "" : contactNumber);
			netSuiteId = (netSuiteId == null ? "" : netSuiteId);

			// Runs before the machine ID and URL are looked up, as in the other online requests
			// here; deActivateOffline is the only caller in this class that passes false.
			entitlementRegisterUtility.preProcessServiceRequest(true);
			entitlementRegisterUtility.loadPropertiesFile();

			String udpServerID = entitlementRegisterUtility.getUniqueMachineID();

			// Uses CANCELREGISTERATION_URI, spelled as in the configuration, while the
			// six-argument overload uses the V62 key.
			url = entitlementRegisterUtility.getWebServiceURL("CANCELREGISTERATION_URI");

			JSONObject requestJSONObject = new JSONObject();

			requestJSONObject.put("name", name);
			requestJSONObject.put("company", company);
			requestJSONObject.put("contactNumber", contactNumber);
			requestJSONObject.put("emailID", emailID);
			requestJSONObject.put("fulFillmentNumber", netSuiteId);
			requestJSONObject.put("udpServerID", udpServerID);
			requestJSONObject.put("locale_language", entitlementRegisterUtility.getlanguageForLocale());
			requestJSONObject.put("locale_country", entitlementRegisterUtility.getCountryForLocale());
			requestJSONObject.put("productType", (entitlementRegisterUtility.isUDPConsole()?"Mimenex UDP":"Agent"));

			JSONObject responseJSONObj;

			ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
			Client client = entitlementRegisterUtility.getProxyClient(config);
			WebResource resource = client.resource(url);

			ClientResponse clientResponse = 
					resource.type(MediaType.APPLICATION_JSON).post(ClientResponse.class,
							requestJSONObject.toString());

			InputStream in = clientResponse.getEntityInputStream();        
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));

			// Only the first line of the reply body is considered.
			String response = reader.readLine();
			if (response != null && !response.isEmpty()) {
				try{

					responseJSONObj = new JSONObject(response);
					if(responseJSONObj!=null){
						// getString throws JSONException when responseCode is missing; that is
						// caught below and the default code stays. Local details are changed, with
						// saveRegistrationDetails(true, false), only on an exact, case-sensitive
						// CANCELREGISTRATION_SUCCESS.
						responseCode = responseJSONObj.getString("responseCode");
						//Mark isregistered to false
						if(responseCode.equals("CANCELREGISTRATION_SUCCESS"))entitlementRegisterUtility.saveRegistrationDetails(true, false);
					}

				} catch (JSONException ex) {
					logger.error(" JSONException invokeWebService for URI "+ url);
				}
			}
		}catch(Exception e){
			// Network, configuration and auth failures all end here and return
			// CANCELREGISTRATION_URI_ERROR.
			logger.error("Cancel registration failed, Please check web service uri "+url+"Exception "+e.getMessage());
			e.printStackTrace();
			responseCode = "CANCELREGISTRATION_URI_ERROR";
		}
		logger.debug("Result registerEntitlement responseCode is"+responseCode);

		return responseCode;
	}

	/**
	 * Deactivate the customer registration details with entitlement registration web service
	 * @param name
	 * @param company
	 * @param contactNumber
	 * @param emailID
	 * @param netSuiteId
	 * @param orderID
	 * 
	 * @return response code
	 */	
	public static String cancelRegistration(String name,String company,String contactNumber,String emailID,String netSuiteId,String orderID){
		// V62 cancellation, which also sends the orderID and the stored trial flag. Null text
		// fields again become "".
		logger.debug("In cancelRegistration");
		String responseCode = "CANCELREGISTRATION_FAILED_EXCEPTION";
		String url = "";
		EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
		try{
			name = (name == null ? "" : name);
			company = (company == null ? "" : company);
			contactNumber = (contactNumber == null ? "" : contactNumber);
			netSuiteId = (netSuiteId == null ? "" : netSuiteId);

			entitlementRegisterUtility.preProcessServiceRequest(true);
			// Kept this time because REGISTER_TRIALMODE is read from it for the request.
			Properties prop= entitlementRegisterUtility.loadPropertiesFile();

			String udpServerID = entitlementRegisterUtility.getUniqueMachineID();

			// V62 endpoint key, used for every product type.
			url = entitlementRegisterUtility.getWebServiceURL("CANCELREGISTERATION_V62_URI");

			JSONObject requestJSONObject = new JSONObject();

			requestJSONObject.put("name", name);
			requestJSONObject.put("company", company);
			requestJSONObject.put("contactNumber", contactNumber);
			requestJSONObject.put("emailID", emailID);
			requestJSONObject.put("fulFillmentNumber", netSuiteId);
			requestJSONObject.put("udpServerID", udpServerID);
			requestJSONObject.put("orderID", orderID);
			requestJSONObject.put("locale_language", entitlementRegisterUtility.getlanguageForLocale());
			requestJSONObject.put("locale_country", entitlementRegisterUtility.getCountryForLocale());
			requestJSONObject.put("productType", (entitlementRegisterUtility.isUDPConsole()?"Mimenex UDP":"Agent"));
			// The trial flag is sent as the stored string, or "false" when it was never saved.
			requestJSONObject.put("isActivateTrialMode", (prop.containsKey("REGISTER_TRIALMODE")?prop.getProperty("REGISTER_TRIALMODE"):"false"));

			JSONObject responseJSONObj;

			ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
			Client client = entitlementRegisterUtility.getProxyClient(config);
			WebResource resource = client.resource(url);

			ClientResponse clientResponse = 
					resource.type(MediaType.APPLICATION_JSON).post(ClientResponse.class,
							requestJSONObject.toString());

			InputStream in = clientResponse.getEntityInputStream();        
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));

			String response = reader.readLine();
			if (response != null && !response.isEmpty()) {
				try{

					responseJSONObj = new JSONObject(response);
					if(responseJSONObj!=null){
						// As in the five-argument form, the local change happens only on an exact
						// CANCELREGISTRATION_SUCCESS, but here it calls
						// saveRegistrationDetails(true, true).
						responseCode = responseJSONObj.getString("responseCode");
						//Mark isregistered to false
						if(responseCode.equals("CANCELREGISTRATION_SUCCESS"))entitlementRegisterUtility.saveRegistrationDetails(true, true);
					}

				} catch (JSONException ex) {
					logger.error(" JSONException invokeWebService for URI "+ url);
				}
			}
		}catch(Exception e){
			logger.error("Cancel registration failed, Please check web service uri "+url+"Exception "+e.getMessage());
			e.printStackTrace();
			responseCode = "CANCELREGISTRATION_URI_ERROR";
		}
		logger.debug("Result registerEntitlement responseCode is"+responseCode);

		return responseCode;
	}	

	/**
	 * Check the status of customer activation according to registration details or archive property file based on offline or online activation.
	 * return Activate status of the customer.
	 */ 	
	public static String isActivated()
	{
		// Decides activation from local properties when possible, otherwise asks the service, and
		// for the console may also fetch and store the full registration details.
		logger.debug("In isActivated");
		// Default returned when the online branch gets no reply or no parsable reply.
		String responseCode = "ISACTIVATED_NOTREGISTERED";
		String url = "";
		try{
			EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
			// Chooses the endpoint and transport below: encoded path with GET for non-console,
			// JSON POST for the console.
			boolean isUDPConsole = entitlementRegisterUtility.isUDPConsole();
			entitlementRegisterUtility.preProcessServiceRequest(true);
			Properties entitlementRegProperties = entitlementRegisterUtility.loadPropertiesFile();
			// A non-numeric retry-time property makes the method return
			// ISACTIVATED_EXCEPTION_URIERROR, even though this method never retries.
			AERP_WEBSERVICE_RETRYTIME = entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME")!=null && !entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME").isEmpty()?Integer.parseInt(entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME")):AERP_WEBSERVICE_RETRYTIME;
			// a cancelled registration is reported only for non UDP console
			if(!entitlementRegisterUtility.isUDPConsole()){
				// Only the presence of the key matters, not its value, and the method returns
				// before any offline or online check.
				if(entitlementRegProperties.containsKey("REGISTRATION_CANCELLED")) return "USER_CANCELLED_REGISTRATION";
			}
			logger.debug("ISOFFLINE_ACTIVATED"+entitlementRegProperties.getProperty("ISOFFLINE_ACTIVATED"));
			// Offline activation is answered purely from local properties: ISACTIVATED equal to
			// "true", ignoring case, gives ISOFFLINE_ACTIVE, and anything else gives
			// ISOFFLINE_INACTIVE. getCustomerLicense's offline branch is what sets ISACTIVATED.
			if(entitlementRegProperties.getProperty("ISOFFLINE_ACTIVATED")!=null && entitlementRegProperties.getProperty("ISOFFLINE_ACTIVATED").equalsIgnoreCase("true")){
				if(entitlementRegProperties.containsKey("ISACTIVATED") && entitlementRegProperties.getProperty("ISACTIVATED").equalsIgnoreCase("true")){
					responseCode = "ISOFFLINE_ACTIVE";
				}else{
					responseCode = "ISOFFLINE_INACTIVE";
				}	
			}else{
				url = entitlementRegisterUtility.getWebServiceURL((isUDPConsole?"ISACTIVATED_V62_URI":"ISACTIVATED_URI"));
				logger.debug("url is"+url);	
				JSONObject requestJSONObject = new JSONObject();

				JSONObject responseJSONObj = null;

				// The email and fulfillment ID are sent only when stored, so a machine that never
				// registered online sends just its machine ID, product type and trial flag.
				if(entitlementRegProperties.containsKey("REGISTER_EMAILID"))
					requestJSONObject.put("emailID", entitlementRegProperties.getProperty("REGISTER_EMAILID"));

				// The key is spelled udpServerId here, while the registration and license requests
				// use udpServerID; each endpoint receives the spelling used in its request.
				requestJSONObject.put("udpServerId", entitlementRegisterUtility.getUniqueMachineID());
				if(entitlementRegProperties.containsKey("REGISTER_NETSUITEID"))
					requestJSONObject.put("netSuiteId", entitlementRegProperties.getProperty("REGISTER_NETSUITEID"));
				requestJSONObject.put("productType", (isUDPConsole?"Mimenex UDP":"Agent"));
				requestJSONObject.put("isActivateTrialMode", (entitlementRegProperties.containsKey("REGISTER_TRIALMODE")?entitlementRegProperties.getProperty("REGISTER_TRIALMODE"):"false"));


				// Unlike registerEntitlement, the non-console check uses GET with the JSON
				// URL-encoded into the path.
				if(!isUDPConsole){
					URL uri = new URL(url+"/"+URLEncoder.encode(requestJSONObject.toString(), "UTF-8")); 
					responseJSONObj = entitlementRegisterUtility.invokeWebService(new URI(uri.toString()), "GET");
				}else{
					ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
					Client client = entitlementRegisterUtility.getProxyClient(config);
					WebResource resource = client.resource(url);

					ClientResponse clientResponse = 
							resource.type(MediaType.APPLICATION_JSON).post(ClientResponse.class,
									requestJSONObject.toString());

					InputStream in = clientResponse.getEntityInputStream();        
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));

					// Only the first reply line is parsed; a JSONException is logged and leaves
					// responseJSONObj null.
					String response = reader.readLine();
					if (response != null && !response.isEmpty()) {
						try{

							responseJSONObj = new JSONObject(response);

						} catch (JSONException ex) {
							logger.error(" JSONException invokeWebService for URI "+ url);
						}
					}
				}
				// get throws when responseCode is absent; the outer catch then returns
				// ISACTIVATED_EXCEPTION_URIERROR rather than the default.
				if(responseJSONObj!=null){
					responseCode = responseJSONObj.get("responseCode").toString();
				}
				logger.debug("isUserActive success for url "+url+" response "+responseCode);
				// Only an active console gets the extra step, and the code comparison ignores
				// case.
				if(isUDPConsole && responseCode.equalsIgnoreCase("ISACTIVATED_ACTIVE")){
					 
					 // With no stored email, the registration details are requested from the
					 // service and stored, so later requests that read REGISTER_EMAILID can
					 // include it.
					 if(!entitlementRegProperties.containsKey("REGISTER_EMAILID")){
						 
						 logger.debug("isUserActive status is Activated but no email so fetching the registration details");
						 JSONObject regRequestJSONObject = new JSONObject();
						 regRequestJSONObject.put("udpServerID", entitlementRegisterUtility.getUniqueMachineID());
						 regRequestJSONObject.put("productType", (isUDPConsole?"Mimenex UDP":"Agent"));
						 regRequestJSONObject.put("isActivateTrialMode", (entitlementRegProperties.containsKey("REGISTER_TRIALMODE")?entitlementRegProperties.getProperty("REGISTER_TRIALMODE"):"false"));
						 
						 // url is reassigned so the catch block logs this second endpoint if it
						 // fails.
						 url = entitlementRegisterUtility.getWebServiceURL("GETREGISTRATIONDETAILS_URI");
						 
						 ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
						 Client client = entitlementRegisterUtility.getProxyClient(config);
						 WebResource resource = client.resource(url);

						 ClientResponse clientResponse = 
								 resource.type(MediaType.APPLICATION_JSON).post(ClientResponse.class,
										 regRequestJSONObject.toString());
						 logger.debug("GetRegistrationDetails request "+regRequestJSONObject.toString());
						 InputStream in = clientResponse.getEntityInputStream();        
						 BufferedReader reader = new BufferedReader(new InputStreamReader(in));

						 String response = reader.readLine();
						 if (response != null && !response.isEmpty()) {
							 try{

								 JSONObject regResponseJSONObj = new JSONObject(response);

								 if(regResponseJSONObj!=null)
								 {		
									 logger.debug("GetRegistrationDetails response "+regResponseJSONObj.toString());
									 // Saved only on GETREGISTRATIONDETAILS_SUCCESS, and stored
									 // with the activation code ISACTIVATED_ACTIVE rather than the
									 // registration reply's own code.
									 if(regResponseJSONObj.getString("responseCode").equalsIgnoreCase("GETREGISTRATIONDETAILS_SUCCESS")){
										 entitlementRegisterUtility.saveEntitlementObject(regResponseJSONObj,responseCode);	
									 }
								 }

							 } catch (Exception ex) {
								 logger.error("Exception in GetRegistrationDetails response reading ");
							 }
						 }
					 }else{
						 // With an email already stored, the activation reply itself is saved.
						 entitlementRegisterUtility.saveEntitlementObject(responseJSONObj,responseCode);
					 }

				}
			}

		}catch(Exception e){
			// Every exception yields ISACTIVATED_EXCEPTION_URIERROR; the message also goes to
			// standard output.
			logger.error("Exception invoking isActivated, Please check URI "+url+"Exception "+e.getMessage());
			System.out.println("Exception invoking isActivated, Please check URI "+url+"Exception "+e.getMessage());
			responseCode = "ISACTIVATED_EXCEPTION_URIERROR";
		}		
		return responseCode;
	}

	/**
	 * Get Customer license will invoke getCustomerLicense web service to retrieve the license keys.
	 * @throws JSONException 
	 */	
	public static JSONObject getCustomerLicense() throws JSONException{
		// Plain license fetch with no usage summary attached.
		return getCustomerLicense(false, null);
	}
	
	/**
	 * Get Customer license will invoke getCustomerLicense web service to retrieve the license keys.
	 * @param isProcessLicenseUsageDetails
	 * @param usageDetails
	 * @throws JSONException
	 */
	public static JSONObject getCustomerLicense(boolean isProcessLicenseUsageDetails,UsageDetails usageDetails) throws JSONException{
		// Default code, returned inside the JSON when the service's reply is missing, unparsable
		// or has an unhandled code.
		String responseCode = "ACTIVATE_LICENSE_FAILED";
		String url = "";
		// The returned object always gets responseCode at the end; licenseKey and componentCodes
		// are added only when the machine IDs match.
		JSONObject returnValue = new JSONObject();

		try{
			EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
			// Offline activation is read once and picks the branch; the pre-request step runs only
			// for the online path.
			boolean isOffline = entitlementRegisterUtility.isOfflineActivated();
			if(!isOffline){
				entitlementRegisterUtility.preProcessServiceRequest(true);
			}
			Properties entitlementRegProperties = entitlementRegisterUtility.loadPropertiesFile();
			// The current machine ID is compared against the machineID in the license data in both
			// branches.
			String currentMachineID = entitlementRegisterUtility.getUniqueMachineID();

			// A bad retry-time property value throws, and the catch below returns
			// GETCUSTOMERLICENSE_FAILED_URIERROR.
			AERP_WEBSERVICE_RETRYTIME = entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME")!=null && !entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME").isEmpty()?Integer.parseInt(entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME")):AERP_WEBSERVICE_RETRYTIME;

			if(!isOffline){
				JSONObject requestObject = new JSONObject();
				// In org.json, putting a null value removes the key, so stored values that are
				// absent are left out of the request instead of being sent as null.
				requestObject.put("emailID", entitlementRegProperties.getProperty("REGISTER_EMAILID"));
				requestObject.put("udpServerID", entitlementRegisterUtility.getUniqueMachineID());
				requestObject.put("netSuiteId", entitlementRegProperties.getProperty("REGISTER_NETSUITEID"));
				requestObject.put("productType", (entitlementRegisterUtility.isUDPConsole()?"Mimenex UDP":"Agent"));
				requestObject.put("isActivateTrialMode", entitlementRegProperties.getProperty("REGISTER_TRIALMODE"));
				
				requestObject.put("isProcessLicenseUsageDetails", isProcessLicenseUsageDetails);
				// The summary is attached only when asked for and present; all backslashes are
				// removed first, so {\"a\":1} becomes {"a":1}.
				if(isProcessLicenseUsageDetails && usageDetails!=null && usageDetails.getUsageSummaryObject()!=null){
					logger.debug("LicenseUsageSummary "+usageDetails.getUsageSummaryObject());
					requestObject.put("licenseUsageSummary", usageDetails.getUsageSummaryObject().replace("\\", ""));
				}
				
				
				// If the frequencies map has no validationFrequency, the trim call throws and the
				// method returns GETCUSTOMERLICENSE_FAILED_URIERROR.
				HashMap<String, String> entitlementFreq = entitlementRegisterUtility.getEntitlementFrequencies();
				requestObject.put("validationFrequency", entitlementFreq.get("validationFrequency").trim());
				
				url = entitlementRegisterUtility.getWebServiceURL("GETCUSTOMERLICENSE_URI");
				logger.debug("url is"+url);	
				ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
				Client client = entitlementRegisterUtility.getProxyClient(config);
				WebResource resource = client.resource(url);

				ClientResponse clientResponse = 
						resource.type(MediaType.APPLICATION_JSON).post(ClientResponse.class,
								requestObject.toString());

				InputStream in = clientResponse.getEntityInputStream();        
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));

				// Only the first reply line is parsed.
				String response = reader.readLine();
				if (response != null && !response.isEmpty()) {
					try{
						JSONObject responseJSONObj = new JSONObject(response);
						if(responseJSONObj!=null){
							// Only GETCUSTOMERLICENSE_SUCCESS carries license data;
							// GETCUSTOMERLICENSE_DETAILS_NOTFOUND maps to an incompatibility code;
							// any other code leaves ACTIVATE_LICENSE_FAILED.
							if(responseJSONObj.getString("responseCode").equalsIgnoreCase("GETCUSTOMERLICENSE_SUCCESS"))
							{
								responseCode = responseJSONObj.getString("responseCode");
								// The entitlementObject field is URL-decoded as US-ASCII, passed
								// through the utility's getEncryptedEntitlementObject, and the
								// result is parsed as JSON.
								JSONObject entitlementObject = new JSONObject(entitlementRegisterUtility.getEncryptedEntitlementObject(URLDecoder.decode(responseJSONObj.get("entitlementObject").toString(), "US-ASCII")));
								if(entitlementObject!=null){
									// If either licenseKey or machineID is missing, the code stays
									// GETCUSTOMERLICENSE_SUCCESS and no license fields are
									// returned.
									if(entitlementObject.has("licenseKey") && entitlementObject.has("machineID"))		
									{
										// The machine ID must match, ignoring case, or the result
										// is ACTIVATELICENSE_ONLINE_FALIED_INCOMPATIBILITY and
										// nothing is saved for the component codes.
										if(currentMachineID.equalsIgnoreCase(entitlementObject.get("machineID").toString())){
											// The keys and codes are put into the result before
											// the count check, so an incompatible result can still
											// carry them.
											returnValue.put("licenseKey", entitlementObject.get("licenseKey").toString());
											returnValue.put("componentCodes", entitlementObject.get("componentCodes").toString());
											// Both comma lists must have the same number of
											// entries: "K1,K2" with "C1,C2" passes, while "K1,K2"
											// with "C1" gives the incompatibility code.
											String licenseKeys[] = entitlementObject.get("licenseKey").toString().split(",");
											String componentCodes[] = entitlementObject.get("componentCodes").toString().split(",");
											if(licenseKeys!=null && componentCodes!=null && licenseKeys.length > 0  && componentCodes.length > 0 && licenseKeys.length == componentCodes.length){
												entitlementRegisterUtility.saveLicenseComponentCodes(entitlementObject.get("componentCodes").toString());
												
												// Only the presence of isLicenseValidationChanged is
												// checked; it replaces the success code with a
												// distinct one, so callers can tell that the
												// validation frequency changed.
												if(responseJSONObj.has("isLicenseValidationChanged")){
													responseCode = "GETCUSTOMERLICENSE_SUCCESS_LICENSEVALIDATIONCHANGED";
													logger.debug("Licesne Validation frequency changed");
												}
											}else{
												responseCode = "ACTIVATELICENSE_ONLINE_FALIED_INCOMPATIBILITY";	
											}
										}else{
											responseCode = "ACTIVATELICENSE_ONLINE_FALIED_INCOMPATIBILITY";	
											logger.debug("This machine details not matched with returned machineID details from getCustomerLicense service unable to add licensekeys ");
										}
									}

								}
								// The reply is stored for every success reply, with whatever code
								// the checks above produced, including incompatibility.
								entitlementRegisterUtility.saveEntitlementObject(responseJSONObj,responseCode);
								
							}
							else if(responseJSONObj.getString("responseCode").equalsIgnoreCase("GETCUSTOMERLICENSE_DETAILS_NOTFOUND")){	
								logger.debug("ReponseCode for getCustomerLicense "+responseJSONObj.getString("responseCode"));
								responseCode = "ACTIVATELICENSE_ONLINE_FALIED_INCOMPATIBILITY";
							}
						}
					}catch(JSONException ex)
					{
						logger.error(" JSONException invokeWebService for URI "+ url);
					}
				}
				logger.debug("getCustomerLicense for URI "+url+" response is "+responseCode);
			}
			else{

				logger.debug("getCustomerLicense for offline activation ");
				// Without the offline activation file, the method returns
				// ACTIVATELICENSE_OFFLINE_FALIED_FILENOTFOUND and reads nothing else.
				if (entitlementRegisterUtility.isOfflineLicenseActivationFileExists()){
					Properties entitlementObjProp = entitlementRegisterUtility.loadEntitlementObjectProperties();

					//We are getting stored machine ID and current machine ID to get a check that both are same else then we should not activate the license
					//which is marked as the incompatibility with machine details.
					String udpServerId = entitlementObjProp.getProperty("machineID");
					// Besides the machine ID, the regOfflineUniqueID in the entitlement properties
					// must equal REGISTER_OFFLINE_UNIQUEID in the registration properties,
					// ignoring case, before the keys are accepted.
					String regOfflineUniqueID_activation = entitlementObjProp.getProperty("regOfflineUniqueID");
					String regOfflineUniqueID = entitlementRegProperties.getProperty("REGISTER_OFFLINE_UNIQUEID");
					logger.debug("Current machineID "+currentMachineID+" machine ID from property file udpServerId "+udpServerId);
					if(udpServerId!=null && udpServerId.equalsIgnoreCase(currentMachineID) && regOfflineUniqueID!=null && regOfflineUniqueID.equalsIgnoreCase(regOfflineUniqueID_activation)){
						// If the stored entitlement properties lack licenseKey or componentCodes,
						// toString throws and the outer catch returns
						// GETCUSTOMERLICENSE_FAILED_URIERROR.
						returnValue.put("licenseKey", entitlementObjProp.get("licenseKey").toString());
						returnValue.put("componentCodes", entitlementObjProp.get("componentCodes").toString());
						String licenseKeys[] = entitlementObjProp.get("licenseKey").toString().split(",");
						String componentCodes[] = entitlementObjProp.get("componentCodes").toString().split(",");
						// The same equal-count rule as the online branch, checked on the stored
						// comma lists.
						if(licenseKeys!=null && componentCodes!=null && licenseKeys.length > 0  && componentCodes.length > 0 && licenseKeys.length == componentCodes.length){
							responseCode = "GETCUSTOMERLICENSE_SUCCESS";
							// On success the registration properties get the component codes,
							// ISACTIVATED=true, which isActivated reads for its offline answer,
							// and the trial flag from isRegisterTrialMode, and are then written
							// back.
							entitlementRegProperties.setProperty("componentCodes", entitlementObjProp.get("componentCodes").toString());
							entitlementRegProperties.setProperty("ISACTIVATED", "true");	
							entitlementRegProperties.setProperty("REGISTER_TRIALMODE", entitlementObjProp.getProperty("isRegisterTrialMode").toString());
							entitlementRegisterUtility.saveRegisterPropFile(entitlementRegProperties);
						}else{
							responseCode = "ACTIVATELICENSE_OFFLINE_FALIED_INCOMPATIBILITY";										
						}
						logger.debug("getCustomerLicense for offline activation success with responseCode "+responseCode);
					}
					else{	
						responseCode = "ACTIVATELICENSE_OFFLINE_FALIED_INCOMPATIBILITY";
						logger.debug("Unable to activate license as Current machineID "+currentMachineID+" doesn't match with machine ID from the property file udpServerId "+udpServerId);	
					}
				}else{
					logger.debug("getCustomerLicense for offline activation offline license activation file doesn't exists");
					responseCode = "ACTIVATELICENSE_OFFLINE_FALIED_FILENOTFOUND";
				}
				logger.debug("getCustomerLicense for offline activation resoponse "+responseCode);				
			}		
		}catch(Exception e){
			logger.error("getCustomerLicense URI "+url+" Exception "+e.getMessage());
			// Any exception, from either branch, gives GETCUSTOMERLICENSE_FAILED_URIERROR; license
			// fields already added stay in the result.
			responseCode = "GETCUSTOMERLICENSE_FAILED_URIERROR";
			e.printStackTrace();
		}
		logger.debug("getCustomerLicense responseCode "+responseCode);
		// org.json's put returns the same object, so this returns returnValue with responseCode
		// added to it.
		return returnValue.put("responseCode", responseCode);
	}

	/**
	 * Upload the usage details to AERP Cloud.
	 * @param usageDetailsObject usage details.	
	 * return response code.
	 */
	public static String uploadUsageDetails(UsageDetails usageDetailsObject)
	{
		// Default code, kept when usageDetailsObject is null, because then no request is sent at
		// all.
		String responseCode = "UPLOADUSAGEDETAILS_FAILED_EXCEPTION";
		String url = "";
		logger.debug("In uploadUsageDetails for usageDetails "+usageDetailsObject);
		
		
		try{
			EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
			boolean isUDPConsole = entitlementRegisterUtility.isUDPConsole();

			// Stored email, fulfillment ID and trial flag come from these properties.
			Properties entitlementRegProperties = entitlementRegisterUtility.loadPropertiesFile();
			AERP_WEBSERVICE_RETRYTIME = entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME")!=null && !entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME").isEmpty()?Integer.parseInt(entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME")):AERP_WEBSERVICE_RETRYTIME;
			
			
			if(usageDetailsObject!=null){

				// The detail arrays are attached only when the utility reports upload to cloud;
				// the local name isPIP holds that value.
				boolean isPIP = entitlementRegisterUtility.isUploadToCloud();

				JSONObject usageDtlsObject = new JSONObject();

				// customerID is always sent as 0; the service is left to identify the customer by
				// serverID and email.
				usageDtlsObject.put("customerID", 0);
				usageDtlsObject.put("serverID", entitlementRegisterUtility.getUniqueMachineID());
				usageDtlsObject.put("protectedDataSize", usageDetailsObject.getProtectedDataSize());
				// An empty sockets string becomes 0. Physical and virtual server counts are parsed
				// without that guard, so an empty or non-numeric value throws and the method
				// returns UPLOADUSAGEDETAILS_FAILED_URIERROR.
				usageDtlsObject.put("sockets", (!usageDetailsObject.getSockets().isEmpty()?Integer.parseInt(usageDetailsObject.getSockets()):0));
				usageDtlsObject.put("physicalServers", Integer.parseInt(usageDetailsObject.getPhysicalServers()));
				usageDtlsObject.put("virtualServers", Integer.parseInt(usageDetailsObject.getVirtualServers()));
				usageDtlsObject.put("productName", usageDetailsObject.getProductName());
				usageDtlsObject.put("productVersion", usageDetailsObject.getProductVersion());
				// Protection values are looked up by fixed map keys; a key missing from the map
				// gives null, and org.json then leaves that field out.
				usageDtlsObject.put("rawDataProtected", (usageDetailsObject.getProtectionData().get("RawDataProtected")));
				usageDtlsObject.put("dataSizeOnStorage", (usageDetailsObject.getProtectionData().get("StorageUtilized")));
				usageDtlsObject.put("rps_rawDataProtected", (usageDetailsObject.getProtectionData().get("RPS_RawDataProtected")));
				usageDtlsObject.put("rps_dataSizeOnStorage", (usageDetailsObject.getProtectionData().get("RPS_StorageUtilized")));
				usageDtlsObject.put("rps_protectedDataSize", (usageDetailsObject.getProtectionData().get("RPS_ProtectedDataSize")));
				usageDtlsObject.put("isUdpAppliance", usageDetailsObject.getIsUdpAppliance());
				usageDtlsObject.put("emailID", entitlementRegProperties.getProperty("REGISTER_EMAILID"));
				usageDtlsObject.put("fulfillmentNumber", entitlementRegProperties.getProperty("REGISTER_NETSUITEID"));

				if(isPIP){
					// Agent, OS and destination data are sent as JSON array strings, not as nested
					// arrays.
					usageDtlsObject.put("agentDetails", new JSONArray(usageDetailsObject.getAgentData()).toString());
					usageDtlsObject.put("osDetails", new JSONArray(usageDetailsObject.getOSData()).toString());
					usageDtlsObject.put("destDetails", new JSONArray(usageDetailsObject.getDestData()).toString());	
					// Application details are attached only when the list is non-empty, after the
					// utility converts them to an array.
					if(usageDetailsObject.getApplicationData()!=null && usageDetailsObject.getApplicationData().size()>0){
						usageDtlsObject.put("applicationDetails", entitlementRegisterUtility.convertUDPApplicationDetailsToJSONArray(usageDetailsObject.getApplicationData()).toString());
					}

				}
				if(usageDetailsObject.getUsageSummaryObject()!=null){
					logger.debug("LicenseUsageSummary "+usageDetailsObject.getUsageSummaryObject());
					// Backslashes are removed from the summary before sending, as in
					// getCustomerLicense.
					usageDtlsObject.put("licenseUsageSummary", usageDetailsObject.getUsageSummaryObject().replace("\\", ""));
				}				
				
				usageDtlsObject.put("productType", (entitlementRegisterUtility.isUDPConsole()?"Mimenex UDP":"Agent"));
				// If uploadFrequency or uploadTimeStamp is missing, the trim call throws and the
				// method returns UPLOADUSAGEDETAILS_FAILED_URIERROR.
				HashMap<String, String> entitlementFreq = new EntitlementRegisterUtility().getEntitlementFrequencies();
				usageDtlsObject.put("uploadFrequency", entitlementFreq.get("uploadFrequency").trim());
				usageDtlsObject.put("uploadTimeStamp", entitlementFreq.get("uploadTimeStamp").trim());
				usageDtlsObject.put("isActivateTrialMode", (entitlementRegProperties.containsKey("REGISTER_TRIALMODE")?entitlementRegProperties.getProperty("REGISTER_TRIALMODE"):"false"));

				// The console uses the V62 endpoint; other products use the R17 endpoint. Both are
				// sent by JSON POST.
				url = entitlementRegisterUtility.getWebServiceURL(isUDPConsole?"UPLOADUSAGEDETAILS_V62_URI":"UPLOADUSAGEDETAILS_R17_URI");
				logger.debug("url is"+url);

				ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
				Client client = entitlementRegisterUtility.getProxyClient(config);
				WebResource resource = client.resource(url);

				ClientResponse clientResponse = 
						resource.type(MediaType.APPLICATION_JSON).post(ClientResponse.class,
								usageDtlsObject.toString());
				InputStream in = clientResponse.getEntityInputStream();        
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));

				// Only the first reply line is parsed; a missing responseCode throws
				// JSONException, which is logged, and the default code stays.
				String response = reader.readLine();
				if (response != null && !response.isEmpty()) {
					try{

						JSONObject responseJSONObj = new JSONObject(response);

						if(responseJSONObj!=null)
						{
							responseCode = responseJSONObj.getString("responseCode");
							// Saved with the service's own code, before that code may be replaced
							// below.
							entitlementRegisterUtility.saveEntitlementObject(responseJSONObj, responseCode);
							
							// Only the key's presence is checked; it swaps the success code for
							// UPLOADUSAGEDETAILS_SUCCESS_UPLOADSETTINGSCHANGED.
							if(responseJSONObj.has("isUploadSettingsChanged")){
								responseCode = "UPLOADUSAGEDETAILS_SUCCESS_UPLOADSETTINGSCHANGED";
							}
						}

					} catch (JSONException ex) {
						logger.error(" JSONException invokeWebService for URI "+ url);
					}
				}

				// Unlike registerEntitlement, any result other than the two success codes triggers
				// a retry, including failures the service reports. With the shared counter at 0, a
				// call that keeps failing sends three requests in all.
				if((AERP_WEBSERVICE_RETRYCOUNT < AERP_WEBSERVICE_RETRYLIMIT) && (!(responseCode.equalsIgnoreCase("UPLOADUSAGEDETAILS_COMPLETE_SUCCESS") || responseCode.equalsIgnoreCase("UPLOADUSAGEDETAILS_SUCCESS_UPLOADSETTINGSCHANGED")))){
					AERP_WEBSERVICE_RETRYCOUNT++;				

					logger.debug("Retrying for uploadUsageDetails AERP_WEBSERVICE_RETRYCOUNT "+AERP_WEBSERVICE_RETRYCOUNT);
					logger.debug("sleeping thread for "+AERP_WEBSERVICE_RETRYTIME+" uploadFileToURL Web Service");

					Thread.sleep(AERP_WEBSERVICE_RETRYTIME);

					logger.debug("Start retrying uploadUsageDetails for Web Service url "+url);
					uploadUsageDetails(usageDetailsObject);
				}else{
					// The counter is reset only when this call does not retry, so the last call of
					// a retry chain leaves it at 0.
					AERP_WEBSERVICE_RETRYCOUNT = 0;
				}

				logger.debug("uploadUsageDetails for URI "+url+" response is "+responseCode);
			}
		}catch(Exception e){
			logger.error("upload usage details failed for URI "+url+" Exception "+e.getMessage());
			responseCode = "UPLOADUSAGEDETAILS_FAILED_URIERROR";
			e.printStackTrace();
		}
		return responseCode;
	}

	/**
	 * Get the upload url from cloud, if response for uploading file is success then will upload the file to the URL. 
	 */
	public static String uploadFile(String usageDataFilePath,UsageDetails usageDetailsObject){

		// Returned as "" when the file upload is disabled or there is no path and
		// usageDetailsObject is null.
		String responseCode = "";
		String uploadURL = "";
		String url = "";
		EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();

		try{
			boolean isUDPConsole = entitlementRegisterUtility.isUDPConsole();
			// The pre-request step runs even when no upload follows.
			entitlementRegisterUtility.preProcessServiceRequest(true);

			Properties prop = entitlementRegisterUtility.loadPropertiesFile();

			HashMap<String, String> entitlementFreq = entitlementRegisterUtility.getEntitlementFrequencies();

			// Boolean.parseBoolean gives false for null or any text other than "true" in any case,
			// so a missing uploadFile frequency turns the file upload off.
			if(usageDataFilePath!=null && Boolean.parseBoolean(entitlementFreq.get("uploadFile"))){

				AERP_WEBSERVICE_RETRYTIME = prop.getProperty("AERP_WEBSERVICE_RETRYTIME")!=null && !prop.getProperty("AERP_WEBSERVICE_RETRYTIME").isEmpty()?Integer.parseInt(prop.getProperty("AERP_WEBSERVICE_RETRYTIME")):AERP_WEBSERVICE_RETRYTIME;

				boolean isUploadToCloud = entitlementRegisterUtility.isUploadToCloud();

				// The default failure code depends on the target, cloud or server, which also
				// decides the success code that ends the retry loop below.
				responseCode = (isUploadToCloud?"UPLOADFILE_CLOUD_FAILED":"UPLOADFILE_SERVER_EXCEPTION");

				// Four possible URI keys: cloud or server, each with a console (V62) and a
				// non-console variant.
				url = entitlementRegisterUtility.getWebServiceURL(isUploadToCloud? (isUDPConsole?"UPLOADFILE_CLOUD_V62_URI":"UPLOADFILE_CLOUD_URI") :(isUDPConsole?"UPLOADFILE_SERVER_V62_URI":"UPLOADFILE_SERVER_URI"));
				logger.debug("url is"+url);	

				JSONObject requestJSONObject = new JSONObject();

				requestJSONObject.put("netSuiteId", prop.getProperty("REGISTER_NETSUITEID"));
				requestJSONObject.put("udpServerId", entitlementRegisterUtility.getUniqueMachineID());
				requestJSONObject.put("emailID", prop.getProperty("REGISTER_EMAILID"));
				requestJSONObject.put("locale_language", entitlementRegisterUtility.getlanguageForLocale());
				requestJSONObject.put("locale_country", entitlementRegisterUtility.getCountryForLocale());
				requestJSONObject.put("isActivateTrialMode", (prop.containsKey("REGISTER_TRIALMODE")?prop.getProperty("REGISTER_TRIALMODE"):"false"));

				JSONObject responseJSONObj = null;
				// The request for an upload URL always goes as an encoded path with GET, whatever
				// the product type.
				URL uri = new URL(url+"/"+URLEncoder.encode(requestJSONObject.toString(), "UTF-8")); 
				responseJSONObj = entitlementRegisterUtility.invokeWebService(new URI(uri.toString()), "GET");

				// Only a non-empty uploadURL counts as success; it is saved locally through
				// saveRegistrationDetails before the upload.
				if(responseJSONObj !=null && 
						(responseJSONObj.has("uploadURL") && !responseJSONObj.get("uploadURL").toString().isEmpty()))
				{		
					uploadURL = responseJSONObj.get("uploadURL").toString();
					entitlementRegisterUtility.saveRegistrationDetails(uploadURL);
					logger.debug("Upload URL is"+uploadURL);

				}else{
					// A retry here is a full recursive uploadFile call, counted with the separate
					// upload counter; this frame's uploadURL stays empty, so it skips the file
					// upload below.
					if (AERP_WEBSERVICE_UPLOAD_RETRYCOUNT < AERP_WEBSERVICE_RETRYLIMIT) {
						AERP_WEBSERVICE_UPLOAD_RETRYCOUNT++;												
						logger.debug("Retrying for getUploadFileUrl AERP_WEBSERVICE_UPLOAD_RETRYCOUNT "+AERP_WEBSERVICE_UPLOAD_RETRYCOUNT);
						logger.debug("sleeping thread for "+AERP_WEBSERVICE_RETRYTIME+" getUploadFileUrl Web Service");
						Thread.sleep(AERP_WEBSERVICE_RETRYTIME);											
						logger.debug("Start retrying getUploadFileUrl for Web Service uri "+url);
						uploadFile(usageDataFilePath,usageDetailsObject);
					}else{
						// Once the limit is reached the counter is reset and the method goes on
						// without an upload URL.
						AERP_WEBSERVICE_UPLOAD_RETRYCOUNT = 0;
					}
				}

				if(!uploadURL.isEmpty()){
					responseCode = entitlementRegisterUtility.uploadFileToURL(new URL(uploadURL), isUploadToCloud,usageDataFilePath);	

					// Retries the upload in place, up to the limit, using the shared
					// AERP_WEBSERVICE_RETRYCOUNT. Trace: the first attempt fails at count 0, so
					// the loop runs at counts 0 and 1 and stops at 2, which is three uploads at
					// most.
					while (AERP_WEBSERVICE_RETRYCOUNT < AERP_WEBSERVICE_RETRYLIMIT && 
							((isUploadToCloud && !responseCode.equalsIgnoreCase("UPLOADFILE_CLOUD_SUCCESS")) || 
							(!isUploadToCloud && !responseCode.equalsIgnoreCase("UPLOADFILE_SERVER_SUCCESS")))) {
						AERP_WEBSERVICE_RETRYCOUNT++;												
						logger.debug("Retrying for uploadFileToURL AERP_WEBSERVICE_RETRYCOUNT "+AERP_WEBSERVICE_RETRYCOUNT);
						logger.debug("sleeping thread for "+AERP_WEBSERVICE_RETRYTIME+" uploadFileToURL Web Service");
						Thread.sleep(AERP_WEBSERVICE_RETRYTIME);											
						logger.debug("Start retrying uploadFileToURL for Web Service url "+uploadURL);
						responseCode = entitlementRegisterUtility.uploadFileToURL(new URL(uploadURL), isUploadToCloud,usageDataFilePath);
					} 

					// Reset unconditionally after the loop, whether it ended on success or at the
					// limit.
					AERP_WEBSERVICE_RETRYCOUNT = 0;

					logger.debug("uploadFileToURL "+uploadURL+" response "+responseCode);
				}
			}

			// Usage details are uploaded whenever an object is given, even if the file upload was
			// skipped or failed, and their code replaces the file-upload code.
			if(usageDetailsObject!=null){
				responseCode = uploadUsageDetails(usageDetailsObject);
			}

		}catch(Exception e){
			// Exceptions are only logged; the method returns whatever code had been set when the
			// exception occurred.
			logger.error("Falied to uploaddetails exception invoking uploadFile service for URI "+url+" Exception "+e.getMessage());

		}		
		return responseCode;
	}

	/**
	 * Used to deActivate the current host(machine) based on offline activation - The method will archive the entitlement properties file and will delete the current activate license keys.
	 * return response code.
	 */	
	public static String deActivateOffline(){
		// Clears offline activation locally without contacting the service; any exception gives
		// DEACTIVATE_OFFLINE_FAILED.
		String responseCode = "DEACTIVATE_OFFLINE_FAILED";
		try{
			logger.debug("In deActivateOffline license");
			EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();

			// Entitlement properties are deleted only when the utility reports at least one
			// existing license key.
			HashMap<String, List<String>> existingLicenseKeys = EntitlementRegisterUtility.getExistingLicenseKeys();
			logger.debug("existing licensekeys to deactivate "+ (existingLicenseKeys!=null?" with count "+ existingLicenseKeys.size():existingLicenseKeys));
			
			if(existingLicenseKeys!=null && existingLicenseKeys.size()>0){
				entitlementRegisterUtility.deleteEntitlementObjectProperties();
			}
			
			// Loaded before the pre-request step so the old server ID can be read for the archive.
			Properties regProp = entitlementRegisterUtility.loadPropertiesFile();
			String udpServerID_old = regProp.getProperty("REGISTER_UDPSERVERID");
			entitlementRegisterUtility.preProcessServiceRequest(false);
			// Archive labelled deActivateOffline, created with the stored server ID, which may be
			// null if none was saved.
			entitlementRegisterUtility.createofflineArchiveFile("deActivateOffline",udpServerID_old);

			// Removes the offline flag, trial flag, activation flag, offline unique ID and
			// component codes. Without ISOFFLINE_ACTIVATED, isActivated takes its online path next
			// time, and getCustomerLicense stops taking its offline branch once isOfflineActivated
			// reports false.
			Object remove = (regProp.containsKey("ISOFFLINE_ACTIVATED")?regProp.remove("ISOFFLINE_ACTIVATED"):"");
			remove = (regProp.containsKey("REGISTER_TRIALMODE")?regProp.remove("REGISTER_TRIALMODE"):"");
			remove = (regProp.containsKey("ISACTIVATED")?regProp.remove("ISACTIVATED"):"");
			remove = (regProp.containsKey("REGISTER_OFFLINE_UNIQUEID")?regProp.remove("REGISTER_OFFLINE_UNIQUEID"):"");			
			remove = (regProp.containsKey("componentCodes")?regProp.remove("componentCodes"):"");			

			// Written back only after all removals, so a failure before this line leaves the saved
			// file unchanged.
			entitlementRegisterUtility.saveRegisterPropFile(regProp);

			responseCode = "DEACTIVATE_OFFLINE_SUCCESS";		
			logger.debug("In deActivateOffline license result is "+responseCode);
		}catch(Exception e){
			logger.error("Exception in deActivateOffline "+e);
			responseCode = "DEACTIVATE_OFFLINE_FAILED";
		}
		logger.debug("In deActivateOffline license result is "+responseCode);
		return responseCode;
	}

	/**
	 * Will provide the notifications sent by Cloud server to the machine which has been activated.
	 */	
	public static JSONArray getNotifications(){

		// Returned as an empty array when notifications are disabled, the machine is
		// offline-activated, or anything fails.
		JSONArray notifications = new JSONArray();
		// Only logged; callers receive only the array.
		String responseCode = "NOTIFICATION_FAILED";

		try{
			logger.debug("In getNotifications ");
			EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();

			Properties regProp = entitlementRegisterUtility.loadPropertiesFile();
			// Requires a behaviourFlag property that parses to a number above 0 and online
			// activation. A non-numeric flag throws, and the method returns the empty array.
			if(regProp.containsKey("behaviourFlag") && Integer.parseInt(regProp.getProperty("behaviourFlag").toString()) > 0 && !entitlementRegisterUtility.isOfflineActivated()){
				JSONObject requestJSONObject = new JSONObject();

				requestJSONObject.put("emailID", regProp.getProperty("REGISTER_EMAILID"));
				requestJSONObject.put("udpServerID", entitlementRegisterUtility.getUniqueMachineID());
				requestJSONObject.put("productType", (entitlementRegisterUtility.isUDPConsole()?"Mimenex UDP":"Agent"));

				String url = entitlementRegisterUtility.getWebServiceURL("GETNOTIFICATIONS_URI");

				ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
				Client client = entitlementRegisterUtility.getProxyClient(config);

				WebResource resource = client.resource(url);
				ClientResponse clientResponse = 
						resource.type(MediaType.APPLICATION_JSON).post(ClientResponse.class,
								requestJSONObject.toString());
				InputStream in = clientResponse.getEntityInputStream();        
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				// Only the first line of the reply body is parsed.
				String response = reader.readLine();

				if (response != null && !response.isEmpty()) {

					// A reply that is not valid JSON throws; the outer catch logs it and the empty
					// array is returned.
					JSONObject responseJSONObj = new JSONObject(response);
					if(responseJSONObj!=null){
						responseCode = responseJSONObj.getString("responseCode");		
						// Notifications are taken only with NOTIFICATION_SUCCESS, ignoring case,
						// and a non-empty notifications value.
						if(responseCode.equalsIgnoreCase("NOTIFICATION_SUCCESS") && responseJSONObj.has("notifications") && responseJSONObj.get("notifications")!=null && !responseJSONObj.get("notifications").toString().isEmpty()){
							// The value is parsed again as an array from its string form; a parse
							// failure leaves the empty array in place.
							notifications = new JSONArray(responseJSONObj.get("notifications").toString());
							// The reply is saved only when at least one notification arrived.
							if(notifications!=null &&  notifications.length() > 0)	{					
								entitlementRegisterUtility.saveEntitlementObject(responseJSONObj,responseJSONObj.getString("responseCode"));
							}
						}			
					}
				}	
			}
		}catch(Exception e){
			logger.error("Exception in getNotifications "+e);
		}
		logger.debug("getNotification response "+responseCode);
		return notifications;
	}	

	/**
	 * Used to deActivate the current host(machine) based on online activation - Will deactive against cloud and then will delete the registration details off current host.
	 */	
	public static String deActivateOnline(){	

		// Default code, returned when the service replies with anything other than
		// DEACTIVATELICENSE_SUCCESS or with nothing.
		String responseCode = "DEACTIVATE_ONLINE_FAILED";
		try{
			logger.debug("In deActivateOnline license");
			EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
			entitlementRegisterUtility.preProcessServiceRequest(true);
			Properties prop = entitlementRegisterUtility.loadPropertiesFile();
			String url = entitlementRegisterUtility.getWebServiceURL("ONLINE_DEACTIVATION_URI");

			JSONObject requestJSONObject = new JSONObject();
			// Absent stored values are omitted from the request, since org.json removes keys put
			// with null.
			requestJSONObject.put("emailID", prop.getProperty("REGISTER_EMAILID"));
			requestJSONObject.put("netSuiteId", prop.getProperty("REGISTER_NETSUITEID"));
			requestJSONObject.put("udpServerID", entitlementRegisterUtility.getUniqueMachineID());
			requestJSONObject.put("orderID", prop.getProperty("REGISTER_ORDERID"));
			requestJSONObject.put("productType", (entitlementRegisterUtility.isUDPConsole()? "Mimenex UDP" : "Agent"));
			// The mode is sent as "Offline" or "Online", capitalized differently from the
			// "offline" that registerEntitlement sends.
			requestJSONObject.put("licenseMode", (prop.getProperty("ISOFFLINE_ACTIVATED") != null && Boolean.parseBoolean(prop.getProperty("ISOFFLINE_ACTIVATED"))? "Offline" : "Online"));
			

			ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
			Client client = entitlementRegisterUtility.getProxyClient(config);
			WebResource resource = client.resource(url);

			ClientResponse clientResponse = 
					resource.type(MediaType.APPLICATION_JSON).post(ClientResponse.class,
							requestJSONObject.toString());
			InputStream in = clientResponse.getEntityInputStream();        
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			// Only the first reply line is parsed; a JSONException is logged and the default code
			// stays.
			String response = reader.readLine();

			if (response != null && !response.isEmpty()) {
				try{
					JSONObject responseJSONObj = new JSONObject(response);
					if(responseJSONObj!=null){
						String serviceResponseCode = responseJSONObj.getString("responseCode");	

						//If response is success then deleting all the Entitlement objects properties and specific properties as well along with registration details.
						if (serviceResponseCode.equals("DEACTIVATELICENSE_SUCCESS")){
							HashMap<String, List<String>> existingLicenseKeys = EntitlementRegisterUtility.getExistingLicenseKeys();
							logger.debug("existing licensekeys to deactivate "+ (existingLicenseKeys!=null?" with count "+ existingLicenseKeys.size():existingLicenseKeys));
							// The entitlement properties are deleted only when the utility reports
							// existing license keys.
							if(existingLicenseKeys!=null && existingLicenseKeys.size()>0)
							{
								entitlementRegisterUtility.deleteEntitlementObjectProperties();
							}

							// Reloaded after the entitlement deletion. The activation, upload,
							// overwrite and trial keys are removed, while REGISTER_EMAILID,
							// REGISTER_NETSUITEID and REGISTER_ORDERID are not in the list and
							// remain.
							Properties regProp = entitlementRegisterUtility.loadPropertiesFile();
							Object remove = (regProp.containsKey("ISACTIVATED")?regProp.remove("ISACTIVATED"):"");			
							remove = (regProp.containsKey("componentCodes")?regProp.remove("componentCodes"):"");										
							remove = (regProp.containsKey("REGISTER_UPLOADFILEURL")?regProp.remove("REGISTER_UPLOADFILEURL"):"");
							remove = (regProp.containsKey("LICENSEACTIVATED_ONLINE")?regProp.remove("LICENSEACTIVATED_ONLINE"):"");
							remove = (regProp.containsKey("REGISTRATION_RESPONE")?regProp.remove("REGISTRATION_RESPONE"):"");
							remove = (regProp.containsKey("uploadFile")?regProp.remove("uploadFile"):"");
							remove = (regProp.containsKey("endUserEmailID")?regProp.remove("endUserEmailID"):"");							
							remove = (regProp.containsKey("REGISTER_OVERWRITEFULFILLMENT")?regProp.remove("REGISTER_OVERWRITEFULFILLMENT"):"");
							remove = (regProp.containsKey("OVERWRITEFULFILLMENT_LICENSEACTIVATED")?regProp.remove("OVERWRITEFULFILLMENT_LICENSEACTIVATED"):"");							
							remove = (regProp.containsKey("REGISTER_TRIALMODE")?regProp.remove("REGISTER_TRIALMODE"):"");
							
							// ISUPLOAD_TOCLOUD is set to "true" whatever its earlier value.
							regProp.setProperty("ISUPLOAD_TOCLOUD", "true");

							// One write after all changes, so a failure before it leaves the saved
							// file unchanged.
							entitlementRegisterUtility.saveRegisterPropFile(regProp);

							responseCode = "DEACTIVATE_ONLINE_SUCCESS";
							logger.debug("In deActivateOnline license result is "+responseCode);

						}
					}
				} catch (JSONException ex) {
					logger.error(" JSONException invokeWebService for URI "+ url);
				}
			}		
		}catch(Exception e){
			logger.error("Exception in deActivateOffline "+e);
			// An exception returns DEACTIVATE_OFFLINE_FAILED rather than the
			// DEACTIVATE_ONLINE_FAILED default, so callers matching on codes see that value from
			// this method too.
			responseCode = "DEACTIVATE_OFFLINE_FAILED";
		}
		logger.debug("In deActivateOffline license result is "+responseCode);
		return responseCode;
	}

	/**
	 * Used to upload salesOrderDetails to Cloud.
	 * return the linked sales order number or the raw response
	 */
	public String uploadSalesOrderDetails()
	{
		// Holds the raw first reply line, which is replaced by the linked sales order number when
		// the reply is JSON containing it.
		String response = "";
		logger.debug("In uploadSalesOrderDetails for SalesOrderDetails ");
		try{
			EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
			// Instance method, unlike the service methods above; it uses only the utility's URL
			// lookup and client setup.
			String url = entitlementRegisterUtility.getWebServiceURL("UPLOADSALESORDERDETAILS_URI");
			logger.debug("url is"+url);	

			// Every field of the order, and of the items below, is a literal in the code; no
			// argument or stored property goes into the request.
			JSONObject salesOrderDetailsObj = new JSONObject();
			salesOrderDetailsObj.put("SalesOrderNumber", "275017");
			salesOrderDetailsObj.put("Distributor", "181082 Test Distributor");
			salesOrderDetailsObj.put("Reseller", "26656 Sample Reseller");
			salesOrderDetailsObj.put("EndUser", "111691 Example Manufacturing Co.");
			salesOrderDetailsObj.put("SiteID","");
			salesOrderDetailsObj.put("Date", "2016-05-31 19:28:57");
			salesOrderDetailsObj.put("EntitlementID","12241527");
			salesOrderDetailsObj.put("UniqueKey","275017");
			salesOrderDetailsObj.put("EndUserEmail","order.contact@mail.example");
			salesOrderDetailsObj.put("ResellerEmail","order.contact@mail.example");
			salesOrderDetailsObj.put("DistributerEmail","order.contact@mail.example");
			salesOrderDetailsObj.put("ContractStartDate", "5/12/2016");
			salesOrderDetailsObj.put("ContractEndDate", "5/11/2019");
			salesOrderDetailsObj.put("ContractTermInMonths","36");	
			salesOrderDetailsObj.put("GEO","NA");	
			salesOrderDetailsObj.put("BillToTier","Distributor");	
			salesOrderDetailsObj.put("ShipToTier","End User");
			salesOrderDetailsObj.put("Customer","Sample Learning Network");	
			salesOrderDetailsObj.put("CustomerPhone", "5550100000");	
			salesOrderDetailsObj.put("CustomerAddress","JANE DOE \r\nSample Learning Network\r\nMAIN LOADING DOCK \r\nSPRINGFIELD\r\nSample State 000000000|");
			salesOrderDetailsObj.put("CustomerCity","Springfield");
			salesOrderDetailsObj.put("CustomerState","SS");
			salesOrderDetailsObj.put("CustomerCountry","US");
			salesOrderDetailsObj.put("CustomerZipcode","000000000|");

			// Eight item objects with the same field set are built and added to the Items array in
			// creation order.
			JSONArray salesOrderItemsArray = new JSONArray();
			JSONObject salesOrderItemJSONObject = new JSONObject();
			salesOrderItemJSONObject.put("ItemName", "NUPR0650FLWSKFN00C");
			salesOrderItemJSONObject.put("ItemQuantity","3");	
			salesOrderItemJSONObject.put("Term","");	
			salesOrderItemJSONObject.put("BuyingOptions","4");	
			salesOrderItemJSONObject.put("Type","1");	
			salesOrderItemJSONObject.put("ContractStartDate", "5/12/2016");
			salesOrderItemJSONObject.put("ContractEndDate", "5/11/2019");	
			salesOrderItemJSONObject.put("ContractTermInMonths","36");
			salesOrderItemJSONObject.put("Description","Mimenex UDP 7200V Integrated Backup Appliance - Product Only");
			salesOrderItemJSONObject.put("ProductBrand","104");

			JSONObject salesOrderItemJSONObject2 = new JSONObject();
			salesOrderItemJSONObject2.put("ItemName", "MUPR0650MAWSKFE12C");
			salesOrderItemJSONObject2.put("ItemQuantity","3");	
			salesOrderItemJSONObject2.put("Term","");	
			salesOrderItemJSONObject2.put("BuyingOptions","4");	
			salesOrderItemJSONObject2.put("Type","3");	
			salesOrderItemJSONObject2.put("ContractStartDate", "5/12/2016");
			salesOrderItemJSONObject2.put("ContractEndDate", "5/11/2019");	
			salesOrderItemJSONObject2.put("ContractTermInMonths","36");
			salesOrderItemJSONObject2.put("Description","Mimenex UDP 7200V Integrated Backup Appliance - Product Only");
			salesOrderItemJSONObject2.put("ProductBrand","104");
			
			JSONObject salesOrderItemJSONObject3 = new JSONObject();
			salesOrderItemJSONObject3.put("ItemName", "NUAD0650FLWTB2N00C");
			salesOrderItemJSONObject3.put("ItemQuantity","5");	
			salesOrderItemJSONObject3.put("Term","36");	
			salesOrderItemJSONObject3.put("BuyingOptions","5");	
			salesOrderItemJSONObject3.put("Type","3");	
			salesOrderItemJSONObject3.put("ContractStartDate", "5/12/2016");
			salesOrderItemJSONObject3.put("ContractEndDate", "5/11/2019");	
			salesOrderItemJSONObject3.put("ContractTermInMonths","36");
			salesOrderItemJSONObject3.put("Description","Mimenex UDP 7200V Integrated Backup Appliance - Product Only");
			salesOrderItemJSONObject3.put("ProductBrand","104");

			JSONObject salesOrderItemJSONObject4 = new JSONObject();
			salesOrderItemJSONObject4.put("ItemName", "MUAD0650MAWTB2E12C");
			salesOrderItemJSONObject4.put("ItemQuantity","5");	
			salesOrderItemJSONObject4.put("Term","36");	
			salesOrderItemJSONObject4.put("BuyingOptions","5");	
			salesOrderItemJSONObject4.put("Type","");	
			salesOrderItemJSONObject4.put("ContractStartDate", "5/12/2016");
			salesOrderItemJSONObject4.put("ContractEndDate", "5/11/2019");	
			salesOrderItemJSONObject4.put("ContractTermInMonths","36");
			salesOrderItemJSONObject4.put("Description","Mimenex UDP 7200V Integrated Backup Appliance - Product Only");
			salesOrderItemJSONObject4.put("ProductBrand","104");

			JSONObject salesOrderItemJSONObject5 = new JSONObject();
			salesOrderItemJSONObject5.put("ItemName", "NUPR0650FLWTB2N00C");
			salesOrderItemJSONObject5.put("ItemQuantity","5");	
			salesOrderItemJSONObject5.put("Term","36");	
			salesOrderItemJSONObject5.put("BuyingOptions","5");	
			salesOrderItemJSONObject5.put("Type","");	
			salesOrderItemJSONObject5.put("ContractStartDate", "5/12/2016");
			salesOrderItemJSONObject5.put("ContractEndDate", "5/11/2019");	
			salesOrderItemJSONObject5.put("ContractTermInMonths","36");
			salesOrderItemJSONObject5.put("Description","Mimenex UDP 7200V Integrated Backup Appliance - Product Only");
			salesOrderItemJSONObject5.put("ProductBrand","104");

			JSONObject salesOrderItemJSONObject6 = new JSONObject();
			salesOrderItemJSONObject6.put("ItemName", "MUPR0650MAWTB2E12C");
			salesOrderItemJSONObject6.put("ItemQuantity","5");	
			salesOrderItemJSONObject6.put("Term","36");	
			salesOrderItemJSONObject6.put("BuyingOptions","5");	
			salesOrderItemJSONObject6.put("Type","");	
			salesOrderItemJSONObject6.put("ContractStartDate", "5/12/2016");
			salesOrderItemJSONObject6.put("ContractEndDate", "5/11/2019");	
			salesOrderItemJSONObject6.put("ContractTermInMonths","36");
			salesOrderItemJSONObject6.put("Description","Mimenex UDP 7200V Integrated Backup Appliance - Product Only");
			salesOrderItemJSONObject6.put("ProductBrand","104");

			
			JSONObject salesOrderItemJSONObject7 = new JSONObject();
			salesOrderItemJSONObject7.put("ItemName", "NUPP0650FLWTB2N00C");
			salesOrderItemJSONObject7.put("ItemQuantity","5");	
			salesOrderItemJSONObject7.put("Term","36");	
			salesOrderItemJSONObject7.put("BuyingOptions","5");	
			salesOrderItemJSONObject7.put("Type","");	
			salesOrderItemJSONObject7.put("ContractStartDate", "5/12/2016");
			salesOrderItemJSONObject7.put("ContractEndDate", "5/11/2019");	
			salesOrderItemJSONObject7.put("ContractTermInMonths","36");
			salesOrderItemJSONObject7.put("Description","Mimenex UDP 7200V Integrated Backup Appliance - Product Only");
			salesOrderItemJSONObject7.put("ProductBrand","104");

			JSONObject salesOrderItemJSONObject8 = new JSONObject();
			salesOrderItemJSONObject8.put("ItemName", "MUPP0650MAWTB2E12C");
			salesOrderItemJSONObject8.put("ItemQuantity","5");	
			salesOrderItemJSONObject8.put("Term","36");	
			salesOrderItemJSONObject8.put("BuyingOptions","5");	
			salesOrderItemJSONObject8.put("Type","");	
			salesOrderItemJSONObject8.put("ContractStartDate", "5/12/2016");
			salesOrderItemJSONObject8.put("ContractEndDate", "5/11/2019");	
			salesOrderItemJSONObject8.put("ContractTermInMonths","36");
			salesOrderItemJSONObject8.put("Description","Mimenex UDP 7200V Integrated Backup Appliance - Product Only");
			salesOrderItemJSONObject8.put("ProductBrand","104");

			
			salesOrderItemsArray.put(salesOrderItemJSONObject);
			salesOrderItemsArray.put(salesOrderItemJSONObject2);
			salesOrderItemsArray.put(salesOrderItemJSONObject3);
			salesOrderItemsArray.put(salesOrderItemJSONObject4);
			salesOrderItemsArray.put(salesOrderItemJSONObject5);
			salesOrderItemsArray.put(salesOrderItemJSONObject6);
			salesOrderItemsArray.put(salesOrderItemJSONObject7);
			salesOrderItemsArray.put(salesOrderItemJSONObject8);
			salesOrderDetailsObj.put("Items", salesOrderItemsArray);
			
			ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();

			Client client = entitlementRegisterUtility.getProxyClient(config);
			WebResource resource = client.resource(url);
			// The full request body is printed to standard output before sending.
			System.out.println("Obj"+salesOrderDetailsObj.toString());
			ClientResponse clientResponse = 
					resource.type(MediaType.APPLICATION_JSON).post(ClientResponse.class,
							salesOrderDetailsObj.toString());
			InputStream in = clientResponse.getEntityInputStream();        
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			// Only the first line of the reply body is read.
			response = reader.readLine();
			if (response != null && !response.isEmpty()) {
				try{
					JSONObject responseJSONObj = new JSONObject(response);
					if(responseJSONObj!=null){
						// If the line is not JSON or lacks linkedSalesOrderNum, getString or the
						// parse throws, the exception is logged, and the raw line is returned.
						response = responseJSONObj.getString("linkedSalesOrderNum");
					}			
				} catch (JSONException ex) {
					logger.error(" JSONException invokeWebService for URI "+ url);
				}}
			logger.debug("InvokingWebservice success"+url+"response"+response);


		}catch(Exception e){
			// Any other exception is printed; the method then returns "" or the raw line,
			// depending on how far it got.
			e.printStackTrace();
		}
		return response;
	}



	public String uploadRMAOrderDetails(String linkedSalesOrderNum)
	{
		// Returns the raw first line of the reply without parsing it, or "" if an exception occurs
		// before the read.
		String response = "";
		logger.debug("In uploadSalesOrderDetails for SalesOrderDetails ");
		try{
			EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
			String url = entitlementRegisterUtility.getWebServiceURL("UPLOADRMAORDERDETAILS_URI");
			logger.debug("url is"+url);	

			JSONObject rmaOrderDetailsObj = new JSONObject();
			// A random UUID gives each call a distinct RMA order number.
			rmaOrderDetailsObj.put("RMAOrderNumber", UUID.randomUUID().toString());
			// The only caller-supplied value, for example the number returned by
			// uploadSalesOrderDetails; all other fields are literals.
			rmaOrderDetailsObj.put("LinkedSalesOrderNumber", linkedSalesOrderNum);
			rmaOrderDetailsObj.put("Distributor", "MimeNex-US");
			rmaOrderDetailsObj.put("Reseller", "USBACKUPSALES");
			rmaOrderDetailsObj.put("EndUser", "Agent");
			rmaOrderDetailsObj.put("SiteID","b1928f1b-9b37-4ae7-96f7-9fa434386fb4");
			rmaOrderDetailsObj.put("Date", "11/2/2015");
			rmaOrderDetailsObj.put("Term","3Years");
			rmaOrderDetailsObj.put("EntitlementID","21924212");
			rmaOrderDetailsObj.put("UniqueKey","df146029-5497-454b-ad59-1eb3ea32c505");

			// Two item objects are sent in the Items array, in the order added.
			JSONArray rmaOrderItemsArray = new JSONArray();
			JSONObject rmaOrderItemJSONObject = new JSONObject();
			rmaOrderItemJSONObject.put("ItemName", "NUST0600FLWTB2N00C");
			rmaOrderItemJSONObject.put("ItemQuantity","3");	
			rmaOrderItemJSONObject.put("BuyingOptions","5");	
			rmaOrderItemJSONObject.put("Type","Trial");	
			rmaOrderItemJSONObject.put("Term","2Year");
			rmaOrderItemsArray.put(rmaOrderItemJSONObject);

			JSONObject rmaOrderItemJSONObject2 = new JSONObject();
			rmaOrderItemJSONObject2.put("ItemName", "MUST0600MAWTB2E12C");
			rmaOrderItemJSONObject2.put("ItemQuantity","3");	
			rmaOrderItemJSONObject2.put("BuyingOptions","5");	
			rmaOrderItemJSONObject2.put("Type","Trial");	
			rmaOrderItemJSONObject2.put("Term","2Year");
			rmaOrderItemsArray.put(rmaOrderItemJSONObject2);

			rmaOrderDetailsObj.put("Items", rmaOrderItemsArray);

			ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();

			Client client = entitlementRegisterUtility.getProxyClient(config);
			WebResource resource = client.resource(url);

			ClientResponse clientResponse = 
					resource.type(MediaType.APPLICATION_JSON).post(ClientResponse.class,
							rmaOrderDetailsObj.toString());
			InputStream in = clientResponse.getEntityInputStream();        
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			// Only the first line of the reply is returned as it stands.
			response = reader.readLine();
		}catch(Exception e){
			e.printStackTrace();
		}
		return response;
	}

}
