package com.ca.mimenex.edge.app.base.webservice.linux;

import com.ca.mimenex.linuximaging.webservice.data.license.LicenseResult;
import com.ca.mimenex.linuximaging.webservice.data.license.LicensedMachine;
import com.ca.mimenex.linuximaging.webservice.edge.IEdgeService4LinuxD2D;

import org.apache.log4j.Logger;

/**
 * The console's answers to the Linux backup servers.
 */
public class EdgeService4LinuxD2DImpl implements IEdgeService4LinuxD2D {

    private static final Logger logger = Logger.getLogger(EdgeService4LinuxD2DImpl.class);

    /**
     * A machine is licensed only out of a licence the console holds. The console holds licences
     * only as keys installed through its licence library, and none is installed (the entitlement
     * server and the licence library refuse), so every machine is refused.
     */
    @Override
    public LicenseResult checkCentralLicense(String d2dServerUuid, LicensedMachine machine) {
        logger.info("No licence held for machine " + machine.getHostname() + " of Linux backup server " + d2dServerUuid);
        return new LicenseResult(LicenseResult.NO_LICENSE);
    }
}
