/*
 * Stores one exclusion per container, plan and hypervisor type, keyed through PolicyExcludeMapPK,
 * whose fields must match the three @Id fields by name. Besides the key it holds only creation and
 * modification times.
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
 * An entity a plan leaves out of its auto-protection.
 */
@Entity
@Table(name = "as_edge_policy_exclude_map")
@IdClass(PolicyExcludeMapPK.class)
public class PolicyExcludeMap {

    @Id
    private int containerId;

    @Id
    private int policyId;

    @Id
    private int hypervisorType;

    @Temporal(TemporalType.TIMESTAMP)
    private Date creationtime;

    @Temporal(TemporalType.TIMESTAMP)
    private Date modifiedtime;

    public PolicyExcludeMap() {
    }

    /**
     * Fills only the key, and there is no key setter, so the key is fixed here; both timestamps
     * stay null until setCreationtime and setModifiedtime are called.
     */
    public PolicyExcludeMap(int containerId, int policyId, int hypervisorType) {
        this.containerId = containerId;
        this.policyId = policyId;
        this.hypervisorType = hypervisorType;
    }

    public int getContainerId() {
        return containerId;
    }

    public void setCreationtime(Date creationtime) {
        this.creationtime = creationtime;
    }

    public void setModifiedtime(Date modifiedtime) {
        this.modifiedtime = modifiedtime;
    }
}
