package com.mimenex.cserp.entitlements.entitlementReg.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a product reports of its use to the entitlement service: node counts and data sizes,
 * the product, the agents, operating systems, destinations and applications it protects, and the
 * licence usage summary (a JSON string).
 */
public class UsageDetails {

    private String usageSummaryObject;
    private String protectedDataSize;
    /** Empty when unknown: sent as 0. */
    private String sockets = "";
    private String physicalServers;
    private String virtualServers;
    private String productName;
    private String productVersion;
    private String isUdpAppliance;
    /** Data sizes by name: RawDataProtected, StorageUtilized and their RPS_ forms, RPS_ProtectedDataSize. */
    private Map<String, String> protectionData = new HashMap<String, String>();
    private List<Map<String, String>> agentData = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> OSData = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> destData = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> applicationData = new ArrayList<Map<String, String>>();

    public String getUsageSummaryObject() {
        return usageSummaryObject;
    }

    public void setUsageSummaryObject(String usageSummaryObject) {
        this.usageSummaryObject = usageSummaryObject;
    }

    public String getProtectedDataSize() {
        return protectedDataSize;
    }

    public String getSockets() {
        return sockets;
    }

    public String getPhysicalServers() {
        return physicalServers;
    }

    public void setPhysicalServers(String physicalServers) {
        this.physicalServers = physicalServers;
    }

    public String getVirtualServers() {
        return virtualServers;
    }

    public void setVirtualServers(String virtualServers) {
        this.virtualServers = virtualServers;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getIsUdpAppliance() {
        return isUdpAppliance;
    }

    public Map<String, String> getProtectionData() {
        return protectionData;
    }

    public List<Map<String, String>> getAgentData() {
        return agentData;
    }

    public List<Map<String, String>> getOSData() {
        return OSData;
    }

    public List<Map<String, String>> getDestData() {
        return destData;
    }

    public List<Map<String, String>> getApplicationData() {
        return applicationData;
    }
}
