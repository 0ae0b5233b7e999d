package com.ca.mimenex.linuximaging.webservice.data;

/**
 * Where the sessions an assured-recovery task tests are kept (outside code: only the members the console uses).
 */
public class BackupLocationInfo {

    private String location;

    public void setLocation(String location) {
        this.location = location;
    }
}
