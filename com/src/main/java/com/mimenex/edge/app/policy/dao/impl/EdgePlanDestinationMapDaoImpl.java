/*
 * Stores and reads PlanDestinationMap rows, each linking a plan (held in the policyId field) to a
 * destination given by id, type and name, along with a task type. Writes build a new entity from
 * the arguments and pass it to the inherited addOrUpdate. Reads run JPQL through the inherited
 * entityManager. The two destination lookups force a reload from the database, while the lookup by
 * policy does not.
 */
package com.mimenex.edge.app.policy.dao.impl;

import com.mimenex.edge.app.base.dao.impl.BaseDaoImpl;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePlanDestinationMapDao;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PlanDestinationMap;

import java.util.List;

import javax.persistence.Query;

public class EdgePlanDestinationMapDaoImpl extends BaseDaoImpl<PlanDestinationMap> implements IEdgePlanDestinationMapDao {
	/**
	 * Matches every mapping for one destination id and type, whatever plan or name it carries;
	 * queryPlanListByDesitinationIdAndType runs it.
	 */
	String QUERY_PLAN_BY_DESTINATIONID_TYPE = "FROM PlanDestinationMap t WHERE t.destinationId = :destinationId AND t.destinationType = :destinationType";
	
	/**
	 * Adds the destination name to the id-and-type match, so destinations that share an id and
	 * type but differ in name are returned separately.
	 */
	String QUERY_PLAN_BY_DESTINATIONID_TYPE_NAME = "FROM PlanDestinationMap t WHERE t.destinationId = :destinationId AND t.destinationType = :destinationType AND t.destinationName = :destinationName";
	
	private static final String QUERY_BY_POLICYID_TYPE = "FROM PlanDestinationMap t WHERE t.policyId = :policyId AND t.destinationType = :destinationType";
	
	@Override
	public void addOrUpdatePlanDestinationMap(int planId, int destinationId, int destinationType, String destinationName, int taskType) {
		// A new unmanaged entity is built on each call; the planId argument goes into policyId,
		// the field that queryByPolicyIdAndType filters on.
		PlanDestinationMap planDestinationMap = new PlanDestinationMap();
		planDestinationMap.setPolicyId(planId);
		planDestinationMap.setDestinationId(destinationId);
		planDestinationMap.setDestinationName(destinationName);
		planDestinationMap.setDestinationType(destinationType);
		planDestinationMap.setTaskType(taskType);
		addOrUpdate(planDestinationMap);
	}

	@Override
	public List<PlanDestinationMap> queryPlanListByDesitinationIdAndType(int destinationId, int destinationType) {
		Query query = entityManager.createQuery(QUERY_PLAN_BY_DESTINATIONID_TYPE);
		query.setParameter("destinationId", destinationId);
		query.setParameter("destinationType", destinationType);
		// The EclipseLink refresh hint reloads matching rows from the database instead of
		// returning cached entity state, so changes made outside this persistence context are
		// seen.
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}
	
	@Override
	public List<PlanDestinationMap> queryPlanListByDesitinationIdAndTypeAndName(int desitinationId, int destinationType, String destinationName) {
		Query query = entityManager.createQuery(QUERY_PLAN_BY_DESTINATIONID_TYPE_NAME);
		query.setParameter("destinationId", desitinationId);
		query.setParameter("destinationType", destinationType);
		query.setParameter("destinationName", destinationName);
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}

	@Override
	public List<PlanDestinationMap> queryByPolicyIdAndType(int policyId, int destinationType) {
		// Unlike the two destination lookups, this sets no refresh hint, so rows already held in
		// the persistence context may come back in their cached state rather than as stored.
		Query query = entityManager.createQuery(QUERY_BY_POLICYID_TYPE);
		query.setParameter("policyId", policyId);
		query.setParameter("destinationType", destinationType);
		return query.getResultList();
	}
}
