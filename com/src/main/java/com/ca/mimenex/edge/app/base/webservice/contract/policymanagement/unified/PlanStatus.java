package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified;

/**
 * The state of a plan as a whole; stored by ordinal in as_edge_policy.status.
 */
public enum PlanStatus {
    Deploying, DeleteFailed
}
