package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A plan.
 */
@Entity
@Table(name = "as_edge_policy")
public class UnifiedPolicy {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;

    private String uuid;

    private String name;

    private int contentFlag;

    /** A PlanStatus value. */
    private int status;

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public int getContentFlag() {
        return contentFlag;
    }
}
