package com.ca.mimenex.linuximaging.webservice.data;

import java.util.List;

/**
 * The session passwords of one node (outside code: only the members the console uses).
 */
public class NodeConfiguration {

    private String nodeUUID;

    private List<String> sessionPasswords;

    public String getNodeUUID() {
        return nodeUUID;
    }

    public void setNodeUUID(String nodeUUID) {
        this.nodeUUID = nodeUUID;
    }

    public List<String> getSessionPasswords() {
        return sessionPasswords;
    }

    public void setSessionPasswords(List<String> sessionPasswords) {
        this.sessionPasswords = sessionPasswords;
    }
}
