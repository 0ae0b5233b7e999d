/*
 * Persists PolicyExcludeMap rows keyed by container id, policy id and hypervisor type, using the
 * entityManager and the generic find, save, update and delete methods inherited from BaseDaoImpl.
 * addOrUpdate and deleteByPK build the three-part composite key and look the row up first. A
 * missing row is inserted with a creation time, and an existing row is given a modified time.
 * Deleting an absent key does nothing. The two JPQL strings list a policy's rows for one
 * hypervisor type and bulk-delete all of a policy's rows whatever their hypervisor type.
 */
package com.mimenex.edge.app.policy.dao.impl;

import com.mimenex.edge.app.base.dao.impl.BaseDaoImpl;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyExcludeMapDao;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyExcludeMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyExcludeMapPK;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;

public class EdgePolicyExcludeMapDaoImpl extends BaseDaoImpl<PolicyExcludeMap> implements IEdgePolicyExcludeMapDao {
	
	private static final String QUERY_EXCLUDEMAP_BY_POLICYID = "FROM PolicyExcludeMap t WHERE t.policyId = :policyId AND t.hypervisorType = :hypervisorType";
	
	private static final String DELETE_EXCLUDEMAP_BY_POLICID = "DELETE FROM PolicyExcludeMap t WHERE t.policyId = :policyId";

	@Override
	public void addOrUpdate(int containerId, int policyId, int hypervisorType) {
		
		PolicyExcludeMapPK policyExcludeMapPK = new PolicyExcludeMapPK(containerId, policyId, hypervisorType);
		PolicyExcludeMap policyExcludeMap = findById(policyExcludeMapPK);
		if (policyExcludeMap == null) {
			policyExcludeMap = new PolicyExcludeMap(containerId, policyId, hypervisorType);
			policyExcludeMap.setCreationtime(new Date());
			save(policyExcludeMap);
		} else {
			policyExcludeMap.setModifiedtime(new Date());
			// This resolves to the inherited single-argument overload, so the method does not call
			// itself.
			addOrUpdate(policyExcludeMap);
		}
	}

	@Override
	public void deleteByPK(int containerId, int policyId, int hypervisorType) {
		
		PolicyExcludeMapPK policyExcludeMapPK = new PolicyExcludeMapPK(containerId, policyId, hypervisorType);
		if (findById(policyExcludeMapPK) != null) {
			deleteById(policyExcludeMapPK);
		}
	}
	
	@Override
	public List<PolicyExcludeMap> queryByPolicyId(int policyId, int hypervisorType) {
		Query query = entityManager.createQuery(QUERY_EXCLUDEMAP_BY_POLICYID);
		query.setParameter("policyId", policyId);
		query.setParameter("hypervisorType", hypervisorType);
		// The query is untyped, so the raw list is returned unchecked, and it is empty when
		// nothing matches.
		return query.getResultList();
	}
	
	@Override
	public void deleteByPolicyId(int policyId) {
		
		Query query = entityManager.createQuery(DELETE_EXCLUDEMAP_BY_POLICID);
		query.setParameter("policyId", policyId);
		// A bulk JPQL delete skips the persistence context, so entities that are already loaded
		// stay managed there.
		query.executeUpdate();
	}
}
