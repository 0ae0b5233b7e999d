/*
 * Maps one node's row of as_edge_connect_info, keyed by hostid; JPA fills each field without
 * @Transient from its column on load, and only rhostname stays outside the table.
 */
package com.ca.mimenex.edge.app.base.appdaos;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * How the console reaches a node: its account, the encrypted password and UUID, the managed flag.
 */
@Entity
@Table(name = "as_edge_connect_info")
public class EdgeConnectInfo {

    /**
     * With no generator annotation, the key must be set through setHostid before the row is
     * persisted.
     */
    @Id
    private int hostid;

    private String username;

    /**
     * The entity holds the value as given and neither encrypts nor decrypts it.
     */
    private String password;

    /**
     * protocol, port, type and authUuid have no setter in this class, so here they change only
     * when JPA loads the row.
     */
    private int protocol;

    private int port;

    private int type;

    private int managed;

    private String uuid;

    private String authUuid;

    public void setHostid(int hostid) {
        this.hostid = hostid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setManaged(int managed) {
        this.managed = managed;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getProtocol() {
        return protocol;
    }

    public int getPort() {
        return port;
    }

    public String getAuthUuid() {
        return authUuid;
    }

    // ---- vSphere auto-protection deployment ----

    /** The node's host name, filled by the lookups that join the node. */
    @Transient
    private String rhostname;

    public String getRhostname() {
        return rhostname;
    }

    public void setRhostname(String rhostname) {
        this.rhostname = rhostname;
    }
}
