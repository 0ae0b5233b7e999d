/*
 * Keeps one deployment record per host and policy type: which plan is on the host, how it got
 * there and how its last deployment went. Writes go through the int columns, while host and plan
 * are read-only views over the same hostid and policyid columns, loaded by the provider.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement;

import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

import java.util.Date;

import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The deployment state of a plan on one host, one row per host and policy type.
 */
@Entity
@Table(name = "as_edge_policy_host_map")
@IdClass(PolicyHostMapPK.class)
public class PolicyHostMap {

    /**
     * hostid and policytype form the key (see PolicyHostMapPK), so a host holds at most one plan
     * per policy type; setting another policyid replaces the plan rather than adding a row.
     */
    @Id
    private int hostid;

    @Id
    private int policytype;

    private int policyid;

    private int deploystatus;

    /**
     * Holds a PolicyDeployNodeType value: 0 when the plan was assigned to the node itself, 1 when
     * it came through a vSphere container.
     */
    private int nodeDeployType;

    private int deployflags;

    private int deployreason;

    private int enablestatus;

    private int trycount;

    @Temporal(TemporalType.TIMESTAMP)
    private Date lastsuccdeploy;

    @Temporal(TemporalType.TIMESTAMP)
    private Date lastupdate;

    /**
     * Not insertable or updatable because hostid already writes that column; NO_CONSTRAINT keeps
     * schema generation from adding a foreign key.
     */
    @ManyToOne
    @JoinColumn(name = "hostid", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private EdgeHost host;

    @ManyToOne
    @JoinColumn(name = "policyid", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private UnifiedPolicy plan;

    public int getHostid() {
        return hostid;
    }

    public void setHostid(int hostid) {
        this.hostid = hostid;
    }

    public void setPolicytype(int policytype) {
        this.policytype = policytype;
    }

    public int getPolicyid() {
        return policyid;
    }

    /**
     * Changing policyid does not update plan on this instance; getPlan shows the new plan only
     * once the row is loaded again.
     */
    public void setPolicyid(int policyid) {
        this.policyid = policyid;
    }

    public int getDeploystatus() {
        return deploystatus;
    }

    public int getDeployflags() {
        return deployflags;
    }

    public void setDeploystatus(int deploystatus) {
        this.deploystatus = deploystatus;
    }

    public int getNodeDeployType() {
        return nodeDeployType;
    }

    public void setNodeDeployType(int nodeDeployType) {
        this.nodeDeployType = nodeDeployType;
    }

    public void setDeployflags(int deployflags) {
        this.deployflags = deployflags;
    }

    public int getDeployreason() {
        return deployreason;
    }

    public void setDeployreason(int deployreason) {
        this.deployreason = deployreason;
    }

    public void setEnablestatus(int enablestatus) {
        this.enablestatus = enablestatus;
    }

    public void setTrycount(int trycount) {
        this.trycount = trycount;
    }

    public void setLastsuccdeploy(Date lastsuccdeploy) {
        this.lastsuccdeploy = lastsuccdeploy;
    }

    public void setLastupdate(Date lastupdate) {
        this.lastupdate = lastupdate;
    }

    /** The plan the row is of. */
    public UnifiedPolicy getPlan() {
        return plan;
    }
}
