package com.ca.mimenex.linuximaging.webservice.data.license;

/**
 * The console's answer to one licence request of a Linux backup server (outside code).
 */
public class LicenseResult {
    public static final int LICENSED = 0;
    public static final int NO_LICENSE = 1;

    private final int result;

    public LicenseResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
