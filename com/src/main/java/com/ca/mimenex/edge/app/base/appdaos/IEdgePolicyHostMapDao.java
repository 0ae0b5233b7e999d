/*
 * Declares the writes and lookups of plan-to-node deployment rows on top of IBaseDao for
 * PolicyHostMap. A row ties a node to a plan and a node deployment type, and carries deployment
 * status, flags, reason, try count, enable status and the time of the last successful deploy.
 * Deletes choose rows by node and deployment type, by every type except one, by type across a
 * plan, or by node and plan. Queries select by node, type or plan.
 */
package com.ca.mimenex.edge.app.base.appdaos;

import com.mimenex.edge.app.base.dao.IBaseDao;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyHostMap;

import java.util.Date;
import java.util.List;

public interface IEdgePolicyHostMapDao extends IBaseDao<PolicyHostMap> {

    void addOrUpdate(int hostId, int policyType, int policyId, int deployStatus, int deployFlags,
            int deployReason, int tryCount, int enableStatus, Date lastsuccdeploy, int nodeDeployType);

    void updateFlagsReason(int hostId, int policyId, int deployNodeType, int flags, int deployReason);

    void updateDeployStatus(int hostId, int policyId, int deployNodeType, int deployStatus);

    void deleteByHostIdAndNodeType(int hostId, int policyId, int nodeDeployType);

    void deleteByHostIdAndNotNodeType(int hostId, int policyId, int nodeDeployType);

    void deleteByNodeType(int policyId, int nodeDeployType);

    void deleteByHostIdAndPolicyId(int hostId, int policyId);

    PolicyHostMap queryByHostId(int hostId);

    List<PolicyHostMap> queryAllByNodeType(int nodeDeployType);

    List<PolicyHostMap> queryAllByPolicyIdAndNodeType(int policyId, int nodeDeployType);

    List<PolicyHostMap> queryAllByPolicyId(int policyId);

    void updateEnableStatus(int hostId, int policyId, int enableStatus);
}
