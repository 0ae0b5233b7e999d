package com.ca.mimenex.linuximaging.webservice.data.license;

/**
 * A machine a Linux backup server protects and asks the console to license (outside code).
 */
public class LicensedMachine {
    private final String d2dserveruuid;
    private final String hostname;

    public LicensedMachine(String d2dserveruuid, String hostname) {
        this.d2dserveruuid = d2dserveruuid;
        this.hostname = hostname;
    }

    /** The uuid of the Linux backup server that asks. */
    public String getD2dserveruuid() {
        return d2dserveruuid;
    }

    public String getHostname() {
        return hostname;
    }
}
