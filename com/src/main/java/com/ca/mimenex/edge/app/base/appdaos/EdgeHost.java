/*
 * Maps a managed node to as_edge_host with JPA, keeping this type and its subclasses in one table
 * and telling them apart by the dtype column. The stored fields come with a one-to-one connection
 * info that shares the node's id, an optional gateway reached through a join table, and the plan
 * rows that point at the node. Transient fields carry the gateway id, the account and the UUIDs to
 * and from callers without being stored. After each load the gateway id is filled from the joined
 * gateway. The agent port and protocol are read through the connection info, with defaults when it
 * is absent.
 */
package com.ca.mimenex.edge.app.base.appdaos;

import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyHostMap;

import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PostLoad;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * A node the console manages (row of as_edge_host). CIFS shares and Office 365 Exchange servers
 * are stored in the same table, told apart by dtype. Username, password and the UUIDs are carried
 * to and from callers; stored credentials live in the connection info.
 */
@Entity
@Table(name = "as_edge_host")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "dtype")
@DiscriminatorValue("EdgeHost")
public class EdgeHost {

    /**
     * The database generates the id on insert, so a new node reads 0 until flushed; the connection
     * info joins on this same value as its hostid.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int rhostid;

    private String rhostname;

    /**
     * Stored with both date and time (TIMESTAMP), not just the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastupdated;

    private String nodeDescription;

    private String ipaddress;

    private String osdesc;

    /**
     * An int flag rather than a boolean; as_edge_host_set_visible writes 1 for shown and -1 for
     * hidden.
     */
    private int isVisible;

    private int appStatus;

    private int rhostType;

    /**
     * The field name differs from the column: JPQL must use protectionTypeBitmap, while native SQL
     * uses protectionType.
     */
    @Column(name = "protectionType")
    private int protectionTypeBitmap;

    private String fqdnNames;

    private String vmInstanceUuid;

    /** The CloudType value of the cloud the node runs in, 0 for none. */
    private int cloudType;

    /**
     * Shares the node's primary key, so the connection info row is the one whose hostid equals
     * rhostid. CascadeType.ALL with orphanRemoval means persisting or removing the node does the
     * same to its connection info. Replacing the field, or setting it to null, deletes the old row
     * on flush.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    @PrimaryKeyJoinColumn(name = "rhostid", referencedColumnName = "hostid")
    private EdgeConnectInfo connectionInfo;

    /**
     * Reached through as_edge_gateway_entity_map, which maps entityId to rhostid and gatewayId to
     * recordId. No foreign-key constraints are generated, so a map row may name a gateway or node
     * that no longer exists. A node has at most one gateway.
     */
    @ManyToOne
    @JoinTable(name = "as_edge_gateway_entity_map", joinColumns = @JoinColumn(name = "entityId", referencedColumnName = "rhostid"),
            inverseJoinColumns = @JoinColumn(name = "gatewayId", referencedColumnName = "recordId"),
            foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT), inverseForeignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private GatewayEntity gateway;

    /**
     * Inverse side of PolicyHostMap.host; changes made to this list are not written.
     */
    @OneToMany(mappedBy = "host")
    private List<PolicyHostMap> nodePlanMap;

    /**
     * Not stored: it is filled from gateway by loadGatewayId after a load, or set by callers.
     * Setting it does not change the gateway mapping.
     */
    @Transient
    private int gatewayId;

    @Transient
    private String username;

    @Transient
    private String password;

    @Transient
    private String d2DUUID;

    @Transient
    private String authUUID;

    /** The name of the virtual machine the node is, when it is one. */
    @Transient
    private String vmname;

    /** A stored node carries the id of the gateway it is bound to. */
    @PostLoad
    private void loadGatewayId() {
        // A loaded node with no gateway map row keeps gatewayId at 0.
        if (gateway != null) {
            gatewayId = gateway.getId().getRecordId();
        }
    }

    public int getRhostid() {
        return rhostid;
    }

    public void setRhostid(int rhostid) {
        this.rhostid = rhostid;
    }

    public String getRhostname() {
        return rhostname;
    }

    public void setRhostname(String rhostname) {
        this.rhostname = rhostname;
    }

    public void setLastupdated(Date lastupdated) {
        this.lastupdated = lastupdated;
    }

    public String getNodeDescription() {
        return nodeDescription;
    }

    public void setNodeDescription(String nodeDescription) {
        this.nodeDescription = nodeDescription;
    }

    public String getOsdesc() {
        return osdesc;
    }

    public void setIsVisible(int isVisible) {
        this.isVisible = isVisible;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public int getRhostType() {
        return rhostType;
    }

    public void setRhostType(int rhostType) {
        this.rhostType = rhostType;
    }

    public int getProtectionTypeBitmap() {
        return protectionTypeBitmap;
    }

    public void setProtectionTypeBitmap(int protectionTypeBitmap) {
        this.protectionTypeBitmap = protectionTypeBitmap;
    }

    public String getVmInstanceUuid() {
        return vmInstanceUuid;
    }

    public EdgeConnectInfo getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(EdgeConnectInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public int getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(int gatewayId) {
        this.gatewayId = gatewayId;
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

    public String getD2DUUID() {
        return d2DUUID;
    }

    public void setD2DUUID(String d2DUUID) {
        this.d2DUUID = d2DUUID;
    }

    public String getAuthUUID() {
        return authUUID;
    }

    public void setAuthUUID(String authUUID) {
        this.authUUID = authUUID;
    }

    public String getVmname() {
        return vmname;
    }

    public void setVmname(String vmname) {
        this.vmname = vmname;
    }

    /** The port the node's agent listens on, null when none is stored. */
    public String getD2dPort() {
        // A port of 0 counts as not stored. For example, a port of 8014 gives "8014", while a port
        // of 0 or no connection info gives null.
        return connectionInfo == null || connectionInfo.getPort() == 0 ? null : String.valueOf(connectionInfo.getPort());
    }

    /** The Protocol ordinal the node's agent is reached with. */
    public int getD2dProtocol() {
        // Gives 0 when no connection info is attached.
        return connectionInfo == null ? 0 : connectionInfo.getProtocol();
    }
}
