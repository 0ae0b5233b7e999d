/*
 * Runs as a Quartz job that, when the entitlement register reports the product activated, fetches
 * the customer license and replaces the installed license keys through native calls. execute
 * checks activation and calls activateLicenseForProduct, which reads the response code and, on
 * success, passes the comma-separated keys and component codes to addLicenseKey. addLicenseKey
 * snapshots the installed keys, uninstalls every component, installs the new pairs, and restores
 * the snapshot unless every pair installed. preProcessLicenseKeys and addOrDeleteLicenseKeys are
 * the shared install and uninstall steps, which deleteAllLicenseKeys also uses.
 */
package com.ca.mimenex.edge.app.base.schedulers.aerp;

import com.mimenex.cserp.entitlements.entitlementReg.beans.UsageDetails;
import com.mimenex.cserp.entitlements.entitlementReg.client.EntitlementRegister;
import com.mimenex.cserp.entitlements.entitlementReg.utility.EntitlementRegisterUtility;
import com.ca.mimenex.edge.app.base.jni.BaseWSJNI;
import com.ca.mimenex.edge.app.base.webservice.license.ILicenseService;
import com.ca.mimenex.edge.app.base.webservice.license.LicenseServiceImpl;
import com.ca.mimenex.edge.webservice.jni.model.LicenseAPIReturnType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AERPLicenseCheckJob implements Job {
    private static final Logger logger = Logger.getLogger(AERPLicenseCheckJob.class);

    private ILicenseService licenseServiceNew = new LicenseServiceImpl();

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        logger.info("AERPLicenseCheckJob execute(JobExecutionContext) - started at " + new Date() + " " + this.getClass().getName());
        try {

            // The status check ignores case; a null or any other response skips all license work.
            // Usage details are always sent on this path because true is passed.
            String isActivatedResponse = EntitlementRegister.isActivated();
            logger.debug("isActivated response is " + isActivatedResponse);
            if (isActivatedResponse != null && isActivatedResponse.equalsIgnoreCase("ISACTIVATED_ACTIVE")) {
                activateLicenseForProduct(true);
            } else {
                logger.debug("User is not activated so unable to add license for user " + isActivatedResponse);
            }
        } catch (Exception e) {
            // Exceptions are only logged, not rethrown, so the scheduler never sees a failed run
            // from this job.
            logger.error("Exception in AERPLicenseCheckJob " + e);
        }
    }

    /**
     * Returns "ACTIVATE_LICENSE_FAILED" when there is no response or no responseCode, the raw
     * responseCode for non-success codes, and addLicenseKey's result after a successful fetch.
     */
    public String activateLicenseForProduct(boolean isProcessLicenseUsageDetails) {
        logger.info("instance " + this.getClass().getName());
        String response = "ACTIVATE_LICENSE_FAILED";
        try {
            JSONObject responseJSONObject = null;
            if (isProcessLicenseUsageDetails) {
                UsageDetails usageDetails = new UsageDetails();
                AERPJob aerpJobObject = new AERPJob();
                // AERPJob fills the usage summary that is sent along with the license request.
                usageDetails = aerpJobObject.getLicenseUsageSummaryObjectForConsole(usageDetails);
                responseJSONObject = EntitlementRegister.getCustomerLicense(isProcessLicenseUsageDetails,  usageDetails);
            } else {
                responseJSONObject = EntitlementRegister.getCustomerLicense();
            }

            if (responseJSONObject != null && responseJSONObject.has("responseCode")) {
                response = responseJSONObject.get("responseCode").toString();
                if (response.equalsIgnoreCase("GETCUSTOMERLICENSE_SUCCESS")) {
                    // JSONObject.get throws when licenseKey or componentCodes is absent; the outer
                    // catch then leaves response holding the success code set just above.
                    response = addLicenseKey(responseJSONObject.get("licenseKey").toString(), (String) responseJSONObject.get("componentCodes").toString());
                }
                // Because a successful fetch overwrites response with addLicenseKey's result, this
                // branch runs only when the responseCode itself was the validation-changed code. A
                // missing or non-numeric validationFrequency is caught here, so the code is still
                // returned.
                if(response.equalsIgnoreCase("GETCUSTOMERLICENSE_SUCCESS_LICENSEVALIDATIONCHANGED")){
                    try {
                        logger.info("Resubmitting AERPLicenseCheckJob for validationFrequency change in the EntitlementObject.properties");
                        HashMap<String, String> entitlementFreq = new EntitlementRegisterUtility().getEntitlementFrequencies();
                        AERPLicenseSchedulerService.getInstance().submitAERPLicenseCheckJob(Integer.parseInt(entitlementFreq.get("validationFrequency").trim()));
                        logger.info("Resubmitting AERPJob AERPLicenseCheckJob for validationFrequency change in the EntitlementObject.properties");
                    } catch (Exception e) {
                        logger.error("Error Resubmitting AERPLicenseCheckJob " + e);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Exception in activateLicenseForProduct " + e);
        }
        logger.debug("activateLicenseForProduct response " + response);
        return response;
    }

    private String addLicenseKey(String licenseKeysStr, String componentCodesStr) {
        logger.info("Adding licenseKeys for UDP");
        String response = "ACTIVATE_LICENSE_FAILED";
        try {
            // A null or empty key string returns "ACTIVATE_LICENSE_FAILED" without touching the
            // installed keys.
            if (licenseKeysStr != null && !licenseKeysStr.isEmpty()) {
                // This snapshot is taken before anything is uninstalled so that the rollback below
                // can reinstall exactly these keys.
                HashMap<String, List<String>> existingLicenseKeyMap = EntitlementRegisterUtility.getExistingLicenseKeys();
                logger.debug("Delete all existing licenseKeys to add new licenseKeys");
                preProcessLicenseKeys(existingLicenseKeyMap, false);
                String[] licenseKeys = licenseKeysStr.split(",");
                // Keys and codes pair by position: "K1,K2" with "C1,C2" installs K1 under C1 and
                // K2 under C2. A null componentCodesStr throws here and reaches the outer catch
                // after the old keys were already removed.
                String[] componentCodes = componentCodesStr.split(",");
                int newLicenseAdded = 0;
                // When the counts differ, nothing is installed, newLicenseAdded stays 0 and the
                // check below rolls back.
                if (licenseKeys != null && componentCodes != null && licenseKeys.length > 0 && componentCodes.length > 0 && licenseKeys.length == componentCodes.length) {
                    for (int count = 0; count < licenseKeys.length; count++) {
                        String licenseKey = licenseKeys[count].trim();
                        String componentCode = componentCodes[count].trim();
                        try {
                            logger.debug("adding licenseKey " + componentCode);
                            if (addOrDeleteLicenseKeys(componentCode, licenseKey, true)) {
                                logger.debug("added licenseKey " + componentCode);
                                newLicenseAdded++;
                            }
                        } catch (Exception e) {
                            logger.error("Exception adding licensekey " + componentCode + " Exception details " + e);

                        }
                    }
                }
                // Example: two keys where the second install fails gives 1 != 2, so whatever did
                // install is re-read and uninstalled, the snapshot is reinstalled, and the result
                // stays "ACTIVATE_LICENSE_FAILED".
                if (newLicenseAdded != licenseKeys.length) {
                    logger.debug("Newly added licenseKeys is not equals to actual input licenseKeys so reverting licenseKeys to old ");
                    HashMap<String, List<String>> newLicenseKeyMap = EntitlementRegisterUtility.getExistingLicenseKeys();
                    logger.debug("Step1 Retrieved all the newly added licenseKeys ");
                    preProcessLicenseKeys(newLicenseKeyMap, false);
                    logger.debug("Step2 Deleted all the newly added licenseKeys ");
                    preProcessLicenseKeys(existingLicenseKeyMap, true);
                    logger.debug("Step3 Added previous/old licenseKeys from above preprocess steps ");
                } else {
                    logger.debug("Successfully added all the new licenseKeys to the UDP Console");
                    response = "ACTIVATE_LICENSE_SUCCESS";
                }
            }
        } catch (Exception e) {
            logger.error("Exception addLicenseKey failed " + e);
            //Failure case - delete the OLF file
            EntitlementRegisterUtility.preprocessLicenseOLFFile(false, false);
            logger.debug("Deleted old olf file successfully on license exception");
        }
        return response;
    }

    /**
     * In add mode every listed key of each component is installed; in delete mode each component
     * is uninstalled once and its key list is ignored. Results are only logged, and any exception,
     * including from a null map, stops the remaining entries.
     */
    public void preProcessLicenseKeys(HashMap<String, List<String>> existingLicenseKeyMap, boolean isAdd) {
        try {
            logger.debug("In preprocessLicenseKeys with isAdd " + isAdd);
            for (Map.Entry<String, List<String>> componentDetails : existingLicenseKeyMap.entrySet()) {
                String componentCode = componentDetails.getKey();
                List<String> licensekeys = componentDetails.getValue();
                if (isAdd) {
                    for (int count = 0; count < licensekeys.size(); count++) {
                        boolean result = addOrDeleteLicenseKeys(componentCode, licensekeys.get(count), isAdd);
                        logger.debug("Result for addOrDeleteLicenseKeys for isAdd " + isAdd + " componenetCode " + componentCode + " licensekey " + licensekeys.get(count) + " result " + result);
                    }
                } else {
                    boolean result = addOrDeleteLicenseKeys(componentCode, null, isAdd);
                    logger.debug("Result for addOrDeleteLicenseKeys for isAdd " + isAdd + " componenetCode " + componentCode + " result " + result);
                }

            }
        } catch (Exception e) {
            logger.error("Exception in preProcessLicenseKeys for isAdd " + isAdd + e);
        }
    }

    /**
     * Only ASE_SUCCESS yields true; null, the other named codes, any unlisted code, or an
     * exception from the native call all yield false. In delete mode licenseKey is not used.
     */
    public boolean addOrDeleteLicenseKeys(String componentCode, String licenseKey, boolean isAdd) {
        try {
            logger.debug("In addOrDeleteLicenseKeys isAdd " + isAdd + " componentCode " + componentCode + "licensekey " + licenseKey);
            LicenseAPIReturnType result = null;
            if (isAdd) {
                result = BaseWSJNI.installLicenseKeys(componentCode, licenseKey);
            } else {
                result = BaseWSJNI.unInstallLicenseKeys(componentCode);
            }

            if (result == null) {
                return false;
            } else if (result == LicenseAPIReturnType.ASE_SUCCESS) {
                return true;
            } else if (result == LicenseAPIReturnType.ASE_KEY_IN_USE) {
                return false;
            } else if (result == LicenseAPIReturnType.ASE_BAD_KEY) {
                return false;
            } else if (result == LicenseAPIReturnType.ASE_NO_MATCH) {
                return false;
            }
            return false;
        } catch (Exception e) {
            logger.error("Exception in addOrDeleteLicenseKeys isAdd " + isAdd + " componentCode " + componentCode + e);
            return false;
        }
    }

    /**
     * Uninstalls every component currently reported as installed, with no snapshot and no restore
     * if part of it fails.
     */
    public void deleteAllLicenseKeys() {
        try {
            logger.debug("Delete all licenseKeys for deactivate ");
            HashMap<String, List<String>> existingLicenseKeyMap = EntitlementRegisterUtility.getExistingLicenseKeys();
            preProcessLicenseKeys(existingLicenseKeyMap, false);
        } catch (Exception e) {
            logger.error("Exception in deleteAllLicenseKeys " + e);
        }
    }

}
