package com.ca.mimenex.linuximaging.webservice.data;

/**
 * A machine whose sessions an assured-recovery task tests (outside code: only the members the console uses).
 */
public class ARTarget {

    private String machine;

    private String machinePath;

    private String nodeUUID;

    private ServerInfo serverInfo;

    public void setMachine(String machine) {
        this.machine = machine;
    }

    public String getMachinePath() {
        return machinePath;
    }

    public void setMachinePath(String machinePath) {
        this.machinePath = machinePath;
    }

    public String getNodeUUID() {
        return nodeUUID;
    }

    public void setNodeUUID(String nodeUUID) {
        this.nodeUUID = nodeUUID;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }
}
