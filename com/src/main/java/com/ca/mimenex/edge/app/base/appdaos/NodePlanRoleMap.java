/*
 * Maps one row of as_edge_node_plan_role_map with JPA. The plan, the plan task UUID, the node and
 * the role together form the key, so one node can hold several roles in a task and the same role
 * in several tasks. The node is read through a many-to-one join on nodeId, while writes go through
 * the plain nodeId field.
 */
package com.ca.mimenex.edge.app.base.appdaos;

import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The role a node plays for one task of a plan (e.g. an assured-recovery proxy).
 */
@Entity
@Table(name = "as_edge_node_plan_role_map")
public class NodePlanRoleMap {

    @Id
    private int planId;

    @Id
    private String planTaskUUID;

    @Id
    private int nodeId;

    @Id
    private int role;

    /**
     * A read-only view of nodeId, because it is neither insertable nor updatable: setting node
     * would not change the stored id. No foreign key is generated, so a row may name a node that
     * no longer exists.
     */
    @ManyToOne
    @JoinColumn(name = "nodeId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private EdgeHost node;

    public EdgeHost getNode() {
        return node;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanTaskUUID(String planTaskUUID) {
        this.planTaskUUID = planTaskUUID;
    }
}
