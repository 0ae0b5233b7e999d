/*
 * Declares the writes and lookups of plan-to-container deployment rows on top of IBaseDao for
 * PolicyContainerMap. A row is keyed by container id, plan id and hypervisor type, as queryByPK
 * and deleteByPK show. It carries deployment status, reason, flags, try count, enable status and
 * the time of the last successful deploy. The update methods change parts of an existing row, and
 * the queries select by container, plan, plan UUID or deploy status.
 */
package com.ca.mimenex.edge.app.base.appdaos;

import com.mimenex.edge.app.base.dao.IBaseDao;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyContainerMap;

import java.util.Date;
import java.util.List;

public interface IEdgePolicyContainerMapDao extends IBaseDao<PolicyContainerMap> {

    void addOrUpdate(int containerId, int policyId, int hypervisorType, int deployStatus, int deployReason, int deployFlags, int tryCount, int enableStatus, Date lastsuccdeploy);

    void updateFlagsReason(int containerId, int policyId, int hypervisorType, int flags, int deployReason);

    void updateDeployStatus(int containerId, int policyId, int hypervisorType, int deployStatus);

    void deleteByPK(int containerId, int policyId, int hypervisorType);

    void deleteByPolicyId(int policyId);

    PolicyContainerMap queryByPK(int containerId, int policyId, int hypervisorType);

    List<PolicyContainerMap> queryByContainerId(int containerId, int hypervisorType);

    List<PolicyContainerMap> queryByPolicyId(int policyId);

    List<PolicyContainerMap> queryByDeployStatus(int deployStatus);

    List<PolicyContainerMap> queryByContainerIdAndPolicyUuid(int containerId, String policyUuid, int hypervisorType);
}
