package com.ca.arcflash.webservice.edge.data.policy;

import java.util.List;

/**
 * The passwords of one node's backup sessions, sent to a proxy.
 */
public class SessionPasswordParameters {

    private String nodeUUID;

    private List<String> passwords;

    public String getNodeUUID() {
        return nodeUUID;
    }

    public void setNodeUUID(String nodeUUID) {
        this.nodeUUID = nodeUUID;
    }

    public List<String> getPasswords() {
        return passwords;
    }

    public void setPasswords(List<String> passwords) {
        this.passwords = passwords;
    }
}
