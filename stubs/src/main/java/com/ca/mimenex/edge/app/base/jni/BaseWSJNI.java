/*
 * Stand-in for the native licence library the console reaches through JNI. The library cannot run
 * here; this stand-in refuses every key: installing one answers ASE_BAD_KEY and, holding no keys,
 * removing a component's keys answers ASE_NO_MATCH.
 */
package com.ca.mimenex.edge.app.base.jni;

import com.ca.mimenex.edge.webservice.jni.model.LicenseAPIReturnType;

public class BaseWSJNI {

    public static LicenseAPIReturnType installLicenseKeys(String componentCode, String licenseKey) {
        return LicenseAPIReturnType.ASE_BAD_KEY;
    }

    public static LicenseAPIReturnType unInstallLicenseKeys(String componentCode) {
        return LicenseAPIReturnType.ASE_NO_MATCH;
    }
}
