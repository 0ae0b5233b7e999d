/*
 * A single hook receives the plan before it is saved; it returns nothing, so any objection has to
 * be raised as an EdgeServiceFault.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

/**
 * Runs before a plan is saved.
 */
public interface ITaskPreSavePolicy {

    void doPreSavePolicy(UnifiedPolicy policy) throws EdgeServiceFault;
}
