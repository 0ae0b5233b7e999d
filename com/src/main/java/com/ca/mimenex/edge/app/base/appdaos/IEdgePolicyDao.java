package com.ca.mimenex.edge.app.base.appdaos;

import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.PlanStatus;

/**
 * Plan rows, procedure style. Writes join the caller's transaction.
 */
public interface IEdgePolicyDao {

    void as_edge_policy_remove(int policyId);

    void as_edge_policy_updateStatus(int policyId, PlanStatus status);
}
