/*
 * Keeps, for each container, plan and hypervisor type, how deploying the plan there went: status,
 * reason, flags, retry count, enable status and three timestamps. The three @Id fields must match
 * PolicyContainerMapPK by name and type, because the provider builds keys from it; renaming either
 * side breaks the mapping. A row is built with the key constructor and then filled through
 * setters.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The deployment state of a plan on one auto-protected container.
 */
@Entity
@Table(name = "as_edge_policy_container_map")
@IdClass(PolicyContainerMapPK.class)
public class PolicyContainerMap {

    @Id
    private int containerId;

    @Id
    private int policyId;

    @Id
    private int hypervisorType;

    private int deployStatus;

    private int deployReason;

    private int deployFlags;

    private int tryCount;

    private int enableStatus;

    /**
     * TIMESTAMP keeps both the date and the time of day; creationtime, modifiedtime and
     * lastsuccdeploy are set only by callers, and nothing here fills them.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date creationtime;

    @Temporal(TemporalType.TIMESTAMP)
    private Date modifiedtime;

    @Temporal(TemporalType.TIMESTAMP)
    private Date lastsuccdeploy;

    public PolicyContainerMap() {
    }

    /**
     * Sets only the key; the deploy fields stay 0 and the dates stay null until their setters run.
     */
    public PolicyContainerMap(int containerId, int policyId, int hypervisorType) {
        this.containerId = containerId;
        this.policyId = policyId;
        this.hypervisorType = hypervisorType;
    }

    public int getContainerId() {
        return containerId;
    }

    public int getDeployFlags() {
        return deployFlags;
    }

    public int getHypervisorType() {
        return hypervisorType;
    }

    public int getDeployStatus() {
        return deployStatus;
    }

    public void setDeployStatus(int deployStatus) {
        this.deployStatus = deployStatus;
    }

    public int getDeployReason() {
        return deployReason;
    }

    public void setDeployReason(int deployReason) {
        this.deployReason = deployReason;
    }

    public void setDeployFlags(int deployFlags) {
        this.deployFlags = deployFlags;
    }

    public void setTryCount(int tryCount) {
        this.tryCount = tryCount;
    }

    public void setEnableStatus(int enableStatus) {
        this.enableStatus = enableStatus;
    }

    public void setCreationtime(Date creationtime) {
        this.creationtime = creationtime;
    }

    public void setModifiedtime(Date modifiedtime) {
        this.modifiedtime = modifiedtime;
    }

    public void setLastsuccdeploy(Date lastsuccdeploy) {
        this.lastsuccdeploy = lastsuccdeploy;
    }
}
