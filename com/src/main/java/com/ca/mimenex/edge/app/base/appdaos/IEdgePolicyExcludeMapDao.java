/*
 * Declares the writes and lookups of rows that exclude a container from a plan for one hypervisor
 * type. They are built on IBaseDao for PolicyExcludeMap and keyed by container, plan and
 * hypervisor type.
 */
package com.ca.mimenex.edge.app.base.appdaos;

import com.mimenex.edge.app.base.dao.IBaseDao;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyExcludeMap;

import java.util.List;

public interface IEdgePolicyExcludeMapDao extends IBaseDao<PolicyExcludeMap> {

    void addOrUpdate(int containerId, int policyId, int hypervisorType);

    void deleteByPK(int containerId, int policyId, int hypervisorType);

    List<PolicyExcludeMap> queryByPolicyId(int policyId, int hypervisorType);

    void deleteByPolicyId(int policyId);
}
