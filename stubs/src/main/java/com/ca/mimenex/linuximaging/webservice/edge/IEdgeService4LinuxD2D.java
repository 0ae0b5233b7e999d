package com.ca.mimenex.linuximaging.webservice.edge;

import com.ca.mimenex.linuximaging.webservice.data.license.LicenseResult;
import com.ca.mimenex.linuximaging.webservice.data.license.LicensedMachine;

/**
 * What the console answers a Linux backup server (outside code: only the method called).
 */
public interface IEdgeService4LinuxD2D {

    LicenseResult checkCentralLicense(String d2dServerUuid, LicensedMachine machine);
}
