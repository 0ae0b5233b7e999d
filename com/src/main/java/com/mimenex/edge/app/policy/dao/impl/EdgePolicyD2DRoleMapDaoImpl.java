/*
 * Maintains NodePlanRoleMap rows, each tying a plan to a node in a given role within one plan task
 * identified by a task uuid. Reads and bulk updates or deletes are JPQL run on the inherited
 * entityManager; only addOrUpdate goes through the inherited entity upsert. The lookup by task
 * uuid and the lookup by plan, role and task return null instead of an empty list, so their
 * callers must check for null. The other two lookups return the result list as the query gives it.
 */
package com.mimenex.edge.app.policy.dao.impl;

import com.mimenex.edge.app.base.dao.impl.BaseDaoImpl;
import com.mimenex.edge.app.policy.dao.IEdgePolicyD2DRoleMapDao;
import com.ca.mimenex.edge.app.base.appdaos.NodePlanRoleMap;

import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

/**
 * JPQL over NodePlanRoleMap. The parameters proxyHostId and policyId map onto the nodeId and
 * planId fields.
 */
public class EdgePolicyD2DRoleMapDaoImpl extends BaseDaoImpl<NodePlanRoleMap> implements IEdgePolicyD2DRoleMapDao {
	private static final String QUERY_PLAN_PROXY_MAP_BY_PROXYHOSTID              = "FROM NodePlanRoleMap t WHERE t.nodeId = :proxyHostId";
	private static final String QUERY_PLAN_PROXY_MAP_BY_POLICYID                 = "FROM NodePlanRoleMap t WHERE t.planId = :policyId";
	private static final String QUERY_PLAN_PROXY_MAP_BY_PLANTASKUUID             = "FROM NodePlanRoleMap t WHERE t.planTaskUUID = :taskUuid";
	/**
	 * Finds the rows for one role of one plan task; the update string below uses the same filter
	 * to change the node in place.
	 */
	private static final String QUERY_PLAN_PROXY_MAP_BY_POLICYID_D2DROLE_PLANTASKUUID             = "FROM NodePlanRoleMap t WHERE t.planId = :policyId AND T.role = :d2dRole AND t.planTaskUUID = :taskUuid";
	/**
	 * Bulk deletes run through executeUpdate and act on the database directly, without loading the
	 * entities.
	 */
	private static final String DELETE_PLAN_PROXY_MAP_BY_POLICYID                = "DELETE FROM NodePlanRoleMap t WHERE t.planId = :policyId";
	private static final String DELETE_PLAN_PROXY_MAP_BY_PLANTASKUUID            = "DELETE FROM NodePlanRoleMap t WHERE T.planTaskUUID = :taskUuid";
	private static final String UPDATE_PROXYHOSTID_BY_POLICYID_D2DROLE_PLANTASKUUID            = "UPDATE NodePlanRoleMap t SET t.nodeId = :proxyHostId WHERE t.planId = :policyId AND T.role = :d2dRole AND t.planTaskUUID = :taskUuid";
	
	
	@Override
	public List<NodePlanRoleMap> queryByProxyId(int proxyHostId) {
		TypedQuery<NodePlanRoleMap> query = entityManager.createQuery(QUERY_PLAN_PROXY_MAP_BY_PROXYHOSTID, NodePlanRoleMap.class);
		query.setParameter("proxyHostId", proxyHostId);
		return query.getResultList();
	}

	@Override
	public List<NodePlanRoleMap> queryByPolicyId(int policyId) {
		TypedQuery<NodePlanRoleMap> query = entityManager.createQuery(QUERY_PLAN_PROXY_MAP_BY_POLICYID, NodePlanRoleMap.class);
		query.setParameter("policyId", policyId);
		return query.getResultList();
	}
	
	@Override
	public List<NodePlanRoleMap> queryByTaskUuid(String taskUuid) {
		TypedQuery<NodePlanRoleMap> query = entityManager.createQuery(QUERY_PLAN_PROXY_MAP_BY_PLANTASKUUID, NodePlanRoleMap.class);
		query.setParameter("taskUuid", taskUuid);
		List<NodePlanRoleMap> resultList = query.getResultList();
		// An empty result is turned into null here, so callers must read null as "no rows for this
		// task".
		if (resultList != null && !resultList.isEmpty()) {
			return resultList;
		} else {
			return null;
		}
	}

	@Override
	public void deleteByTaskUUID(String planTaskUuid){
		Query query = entityManager.createQuery(DELETE_PLAN_PROXY_MAP_BY_PLANTASKUUID);
		query.setParameter("taskUuid", planTaskUuid);
		query.executeUpdate();
	}
	
	@Override
	public void deleteByPolicyId(int policyId) {
		Query query = entityManager.createQuery(DELETE_PLAN_PROXY_MAP_BY_POLICYID);
		query.setParameter("policyId", policyId);
		query.executeUpdate();
	}
	
	/**
	 * Moves the role to the given node for every row matching plan, role and task. When nothing
	 * matches, no row changes and none is created; only addOrUpdate creates rows.
	 */
	@Override
	public void updateProxyHostIdByPolicyIdAndD2DRoleAndTaskUuid(int proxyHostId, int policyId, int d2dRole, String taskUuid) {
		Query query = entityManager.createQuery(UPDATE_PROXYHOSTID_BY_POLICYID_D2DROLE_PLANTASKUUID);
		query.setParameter("proxyHostId", proxyHostId);
		query.setParameter("policyId", policyId);
		query.setParameter("d2dRole", d2dRole);
		query.setParameter("taskUuid", taskUuid);
		query.executeUpdate();
	}
	
	/**
	 * Builds a new entity from the four values and passes it to the inherited addOrUpdate. The
	 * argument order here is policy before node, while
	 * updateProxyHostIdByPolicyIdAndD2DRoleAndTaskUuid takes the node first.
	 */
	@Override
	public void addOrUpdate(int policyId, int proxyHostId, int d2dRole, String taskUuid) {
		NodePlanRoleMap nodePlanRoleMap = new NodePlanRoleMap();
		nodePlanRoleMap.setPlanId(policyId);
		nodePlanRoleMap.setNodeId(proxyHostId);
		nodePlanRoleMap.setRole(d2dRole);
		nodePlanRoleMap.setPlanTaskUUID(taskUuid);
		addOrUpdate(nodePlanRoleMap);		
	}

	@Override
	public List<NodePlanRoleMap> queryByPolicyIdAndD2DRoleAndTaskUuid(int policyId, int d2dRole, String taskUuid) {
		TypedQuery<NodePlanRoleMap> query = entityManager.createQuery(QUERY_PLAN_PROXY_MAP_BY_POLICYID_D2DROLE_PLANTASKUUID, NodePlanRoleMap.class);
		query.setParameter("policyId", policyId);
		query.setParameter("d2dRole", d2dRole);
		query.setParameter("taskUuid", taskUuid);
		List<NodePlanRoleMap> resultList = query.getResultList();
		// Follows the same empty-to-null rule as queryByTaskUuid, so an unmatched plan, role and
		// task gives null.
		if (resultList != null && !resultList.isEmpty()) {
			return resultList;
		} else {
			return null;
		}
	}
}
