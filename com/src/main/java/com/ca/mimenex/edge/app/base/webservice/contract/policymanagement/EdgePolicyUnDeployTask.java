package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A plan whose removal from its nodes is still to be done.
 */
@Entity
@Table(name = "as_edge_policy_undeploy_task")
public class EdgePolicyUnDeployTask {

    @Id
    private int policyId;

    public int getPolicyId() {
        return policyId;
    }
}
