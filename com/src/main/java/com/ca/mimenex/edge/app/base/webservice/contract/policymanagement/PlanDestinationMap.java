/*
 * Records one destination a plan writes to, with the destination's name and the task type that
 * uses it. Instances are filled through setters, and only the destination id can be read back.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A destination (e.g. a recovery point server or a share) that a plan's task writes to.
 */
@Entity
@Table(name = "as_edge_plan_destination_map")
public class PlanDestinationMap {

    /**
     * Identity is spread over policyId, destinationId and destinationType, so none of them alone
     * names a row.
     */
    @Id
    private int policyId;

    @Id
    private int destinationId;

    @Id
    private int destinationType;

    private String destinationName;

    private int taskType;

    public void setPolicyId(int policyId) {
        this.policyId = policyId;
    }

    public int getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(int destinationId) {
        this.destinationId = destinationId;
    }

    public void setDestinationType(int destinationType) {
        this.destinationType = destinationType;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }
}
