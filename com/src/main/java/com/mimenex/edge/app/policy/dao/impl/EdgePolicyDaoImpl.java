package com.mimenex.edge.app.policy.dao.impl;

import com.mimenex.edge.app.base.dao.impl.BaseDaoImpl;
import com.mimenex.edge.app.policy.dao.IEdgePolicyJpaDao;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

public class EdgePolicyDaoImpl extends BaseDaoImpl<UnifiedPolicy> implements IEdgePolicyJpaDao {
	private static final String QUERY_MAX_POLICYID = "SELECT max(t.id) from UnifiedPolicy t";
	
	@Override
	public int getMaxPolicyId() {
		// An aggregate max always yields exactly one row, so getSingleResult never fails for lack
		// of a result; with no policies that row holds null, read as 0.
		Integer maxPolicyId = entityManager.createQuery(QUERY_MAX_POLICYID, Integer.class).getSingleResult();
		return maxPolicyId == null ? 0 : maxPolicyId.intValue();
	}

}
