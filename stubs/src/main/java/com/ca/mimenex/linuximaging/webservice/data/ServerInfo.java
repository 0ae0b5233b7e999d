package com.ca.mimenex.linuximaging.webservice.data;

/**
 * The agentless proxy a machine was backed up through (outside code: only the members the console uses).
 */
public class ServerInfo {

    private String authKey;

    private String name;

    private String uuid;

    private String password;

    private int port;

    private String protocol;

    private String user;

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
