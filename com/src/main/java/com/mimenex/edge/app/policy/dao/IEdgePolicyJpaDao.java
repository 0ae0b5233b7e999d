/*
 * Adds a maximum-policy-id query to the generic IBaseDao operations for UnifiedPolicy entities.
 */
package com.mimenex.edge.app.policy.dao;

import com.mimenex.edge.app.base.dao.IBaseDao;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

public interface IEdgePolicyJpaDao extends IBaseDao<UnifiedPolicy> {

	public int getMaxPolicyId();
	
}
