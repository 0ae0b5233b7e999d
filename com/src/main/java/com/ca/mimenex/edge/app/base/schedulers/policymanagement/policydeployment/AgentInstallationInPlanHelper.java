package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment;

import com.ca.mimenex.edge.app.base.appdaos.NodePlanRoleMap;
import com.ca.mimenex.edge.app.base.webservice.contract.common.D2DRole;
import com.ca.mimenex.edge.app.base.webservice.contract.common.Utils;
import com.ca.mimenex.edge.app.base.webservice.contract.node.ProtectionType;
import com.ca.mimenex.edge.app.base.webservice.policymanagement.PolicyManagementServiceImpl;

import java.util.List;

/**
 * The agent installation a plan waits for.
 */
public class AgentInstallationInPlanHelper {

    /**
     * Whether a Windows proxy of the plan has no agent yet (its protection types lack WIN_D2D):
     * the plan cannot be deployed to it until the agent is installed.
     */
    public boolean needInstallAgentForProxy(int policyId) {
        List<NodePlanRoleMap> proxies = PolicyManagementServiceImpl.getInstance().getProxyListByPolicyId(policyId);
        for (NodePlanRoleMap proxy : proxies) {
            if (proxy.getRole() == D2DRole.ASSURED_RECOVERY_WINDOWS.getValue() && proxy.getNode() != null
                    && !Utils.hasBit(proxy.getNode().getProtectionTypeBitmap(), ProtectionType.WIN_D2D)) {
                return true;
            }
        }
        return false;
    }
}
