package com.ca.arcflash.webservice;

import com.ca.arcflash.instantvm.AutoProtecteeInfo;
import com.ca.arcflash.webservice.edge.data.policy.PolicyDeploymentError;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The agent's service on a vSphere proxy node for plans on VMs and auto-protected containers
 * (outside code: only the methods the console calls). VMs are named by instance uuid, containers
 * by uuid; each error names the VM or container it is about.
 */
public interface IAutoProtectionPolicyService {

    /** Puts the plan on the VMs and on the containers, each with its VMs and the entities it leaves out. */
    List<PolicyDeploymentError> deployPolicy(int policyType, String planUuid, String taskUuid, List<String> vmInstanceUuids,
            Map<String, List<String>> containerVms, Map<String, Set<AutoProtecteeInfo>> containerExcludes);

    /** Takes the plans of the type off the VMs and containers; with keepSettings they stay on the proxy unmanaged. */
    List<PolicyDeploymentError> removePolicy(int policyType, boolean keepSettings, List<String> vmInstanceUuids, List<String> containerUuids);
}
