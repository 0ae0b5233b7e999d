package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

/**
 * Holds the configuration of one task of a plan.
 */
public interface ITaskContentHandler<T> {

    T getTaskContent();

    void setTaskContent(T content);

    /** Puts the content into the plan and returns the plan. */
    UnifiedPolicy updatePolicyWithTaskContent(UnifiedPolicy policy, T content);
}
