package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

/**
 * Runs after a plan is saved, recording which nodes the plan is assigned to.
 */
public interface ITaskPostSavePolicy {

    int savePolicyNodeAssignStatus(UnifiedPolicy policy) throws EdgeServiceFault;

    boolean updatePolicyNodeAssignStatus(UnifiedPolicy oldPolicy, UnifiedPolicy newPolicy, boolean isRedeploy) throws EdgeServiceFault;
}
