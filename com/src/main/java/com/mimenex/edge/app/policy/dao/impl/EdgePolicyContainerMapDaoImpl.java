/*
 * Reads and writes PolicyContainerMap rows that hold the deployment status, reason, flags, retry
 * count, enable status and timestamps for each container and policy pair. Each write rebuilds the
 * composite PolicyContainerMapPK from its three int arguments and looks the row up with findById.
 * The row is then changed and saved, or, when it is missing, the method returns without doing
 * anything; only addOrUpdate creates rows. Deletes go either by primary key or as a bulk JPQL
 * delete over one policy. The list queries filter by container, policy, deploy status or policy
 * uuid. Several methods log whether the entity manager from EntityManagerHelper has an active
 * transaction.
 */
package com.mimenex.edge.app.policy.dao.impl;

import com.mimenex.edge.app.base.dao.impl.BaseDaoImpl;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyContainerMapDao;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeployStatus;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyContainerMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyContainerMapPK;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Stores the per-container deployment state of a policy, keyed by container id, policy id and
 * hypervisor type.
 */
public class EdgePolicyContainerMapDaoImpl extends BaseDaoImpl<PolicyContainerMap> implements IEdgePolicyContainerMapDao {
	
	protected static final Logger logger = Logger.getLogger(EdgePolicyContainerMapDaoImpl.class);
	
	/**
	 * Removes every container row for one policy in a single executeUpdate, without loading the
	 * entities first.
	 */
	private static final String DELETE_CONTAINERMAP_BY_POLICID = "DELETE FROM PolicyContainerMap t WHERE t.policyId = :policyId";
	
	private static final String QUERY_CONTAINERMAP_BY_POLICYID = "FROM PolicyContainerMap t WHERE t.policyId = :policyId";
	
	private static final String QUERY_CONTAINERMAP_BY_CONTAINERID = "FROM PolicyContainerMap t WHERE t.containerId = :containerId AND t.hypervisorType = :hypervisorType";
	
	/**
	 * Joins to UnifiedPolicy on t.policyId = p.id so callers can filter by the policy's uuid
	 * instead of its numeric id; only the PolicyContainerMap side is selected.
	 */
	private static final String QUERY_CONTAINERMAP_BY_CONTAINERID_POLICYUUID = "SELECT t FROM PolicyContainerMap t, UnifiedPolicy p WHERE t.policyId = p.id AND t.containerId = :containerId AND t.hypervisorType = :hypervisorType AND p.uuid = :policyUuid";
	
	/**
	 * Selects every row in one status, for example all rows that updateFlagsReason set to
	 * PolicyDeployStatus.ToBeDeployed.
	 */
	private static final String QUERY_CONTAINERMAP_BY_DEPLOYSTATUS = "FROM PolicyContainerMap t WHERE t.deployStatus = :deployStatus";

	/**
	 * Both paths overwrite flags, reason, status, tryCount and enableStatus, so callers must pass
	 * the current values of any they do not mean to change. Example: the first call for container
	 * 5, policy 7, type 1 with status 2 inserts a row; a later call with status 3 and a null
	 * lastsuccdeploy finds that row, sets status 3 and modifiedtime, and keeps the stored
	 * lastsuccdeploy.
	 */
	@Override
	public void addOrUpdate(int containerId, int policyId, int hypervisorType, int deployStatus, int deployReason, int deployFlags, int tryCount, int enableStatus, Date lastsuccdeploy) {
		
		// hasTransaction is only logged; the method behaves the same with or without an active
		// transaction.
		boolean hasTransaction = EntityManagerHelper.getEntityManager().getTransaction().isActive();
		logger.info("EdgePolicyContainerMapDaoImpl addOrUpdate() containerId : " + containerId
				+ ", policyId : " + policyId
				+ ", hasTransaction : " + hasTransaction);
		PolicyContainerMapPK policyContainerMapPK = new PolicyContainerMapPK(containerId, policyId, hypervisorType);
		// Look up by the full composite key first, because the insert and update paths stamp
		// different timestamps.
		PolicyContainerMap policyContainerMap = findById(policyContainerMapPK);
		if (policyContainerMap == null) {
			logger.info("EdgePolicyContainerMapDaoImpl add() containerId : " + containerId
					+ ", policyId : " + policyId
					+ ", hasTransaction : " + hasTransaction);
			// A new row gets creationtime; lastsuccdeploy is applied only on the update path.
			policyContainerMap = new PolicyContainerMap(containerId, policyId, hypervisorType);
			policyContainerMap.setDeployFlags(deployFlags);
			policyContainerMap.setDeployReason(deployReason);
			policyContainerMap.setDeployStatus(deployStatus);
			policyContainerMap.setTryCount(tryCount);
			policyContainerMap.setEnableStatus(enableStatus);
			policyContainerMap.setCreationtime(new Date());
			// save is used for the new entity, while the update path below passes the instance
			// that findById returned to addOrUpdate.
			save(policyContainerMap);
		} else {
			logger.info("EdgePolicyContainerMapDaoImpl update() containerId : " + containerId
					+ ", policyId : " + policyId
					+ ", hasTransaction : " + hasTransaction);
			policyContainerMap.setDeployFlags(deployFlags);
			policyContainerMap.setDeployReason(deployReason);
			policyContainerMap.setDeployStatus(deployStatus);
			policyContainerMap.setTryCount(tryCount);
			policyContainerMap.setEnableStatus(enableStatus);
			policyContainerMap.setModifiedtime(new Date());
			// A null lastsuccdeploy keeps the stored value rather than clearing it.
			if (lastsuccdeploy != null) {
				policyContainerMap.setLastsuccdeploy(lastsuccdeploy);
			}
			addOrUpdate(policyContainerMap);
		}
	}
	
	/**
	 * Queues an existing row for deployment again: status becomes ToBeDeployed and tryCount goes
	 * back to 0 along with the new flags and reason, so retries counted by an earlier attempt do
	 * not carry over. A missing row is ignored rather than created, so this only has an effect
	 * after addOrUpdate has stored that key.
	 */
	@Override
	public void updateFlagsReason(int containerId, int policyId, int hypervisorType, int flags, int deployReason) {
		
		PolicyContainerMapPK policyContainerMapPK = new PolicyContainerMapPK(containerId, policyId, hypervisorType);
		PolicyContainerMap policyContainerMap = findById(policyContainerMapPK);
		if (policyContainerMap == null) {
			return;
		}
		policyContainerMap.setDeployStatus(PolicyDeployStatus.ToBeDeployed);
		policyContainerMap.setDeployFlags(flags);
		policyContainerMap.setDeployReason(deployReason);
		policyContainerMap.setTryCount(0);
		policyContainerMap.setModifiedtime(new Date());
		addOrUpdate(policyContainerMap);
	}
	
	/**
	 * Changes only the status and modifiedtime and leaves flags, reason, tryCount and
	 * lastsuccdeploy as stored; a missing key is skipped without any log entry.
	 */
	@Override
	public void updateDeployStatus(int containerId, int policyId, int hypervisorType, int deployStatus) {
		
		PolicyContainerMapPK policyContainerMapPK = new PolicyContainerMapPK(containerId, policyId, hypervisorType);
		PolicyContainerMap policyContainerMap = findById(policyContainerMapPK);
		if (policyContainerMap == null) {
			return;
		}
		policyContainerMap.setDeployStatus(deployStatus);
		policyContainerMap.setModifiedtime(new Date());
		addOrUpdate(policyContainerMap);
	}

	@Override
	public void deleteByPK(int containerId, int policyId, int hypervisorType) {
		
		boolean hasTransaction = EntityManagerHelper.getEntityManager().getTransaction().isActive();
		logger.info("EdgePolicyContainerMapDaoImpl deleteByPK() containerId : " + containerId
				+ ", policyId : " + policyId
				+ ", hasTransaction : " + hasTransaction);
		PolicyContainerMapPK policyContainerMapPK = new PolicyContainerMapPK(containerId, policyId, hypervisorType);
		// Checks for the row first, so a missing key is logged and skipped instead of being passed
		// to deleteById.
		if (findById(policyContainerMapPK) == null) {
			logger.info("EdgePolicyContainerMapDaoImpl deleteByPK() not found! containerId : " + containerId
					+ ", policyId : " + policyId
					+ ", hasTransaction : " + hasTransaction);
			return;
		}
		deleteById(policyContainerMapPK);
	}
	
	/**
	 * Runs without an existence check; a policy with no rows simply affects zero rows.
	 */
	@Override
	public void deleteByPolicyId(int policyId) {
		boolean hasTransaction = EntityManagerHelper.getEntityManager().getTransaction().isActive();
		logger.info("EdgePolicyContainerMapDaoImpl deleteByPK() policyId : " + policyId
				+ ", hasTransaction : " + hasTransaction);
		Query query = entityManager.createQuery(DELETE_CONTAINERMAP_BY_POLICID);
		query.setParameter("policyId", policyId);
		query.executeUpdate();
	}
	
	/**
	 * May return null, as the null checks on findById elsewhere in this class expect.
	 */
	@Override
	public PolicyContainerMap queryByPK(int containerId, int policyId, int hypervisorType) {
		PolicyContainerMapPK policyContainerMapPK = new PolicyContainerMapPK(containerId, policyId, hypervisorType);
		return findById(policyContainerMapPK);
	}
	
	@Override
	public List<PolicyContainerMap> queryByContainerId(int containerId, int hypervisorType) {
		
		Query query = entityManager.createQuery(QUERY_CONTAINERMAP_BY_CONTAINERID);
		query.setParameter("containerId", containerId);
		query.setParameter("hypervisorType", hypervisorType);
		return query.getResultList();
	}
	
	@Override
	public List<PolicyContainerMap> queryByPolicyId(int policyId) {
		Query query = entityManager.createQuery(QUERY_CONTAINERMAP_BY_POLICYID);
		query.setParameter("policyId", policyId);
		return query.getResultList();
	}
	
	@Override
	public List<PolicyContainerMap> queryByDeployStatus(int deployStatus) {
		Query query = entityManager.createQuery(QUERY_CONTAINERMAP_BY_DEPLOYSTATUS);
		query.setParameter("deployStatus", deployStatus);
		return query.getResultList();
	}

	/**
	 * Applies the same container and hypervisor filter as queryByContainerId, narrowed to the
	 * policy whose uuid matches.
	 */
	@Override
	public List<PolicyContainerMap> queryByContainerIdAndPolicyUuid(int containerId, String policyUuid, int hypervisorType) {
		Query query = entityManager.createQuery(QUERY_CONTAINERMAP_BY_CONTAINERID_POLICYUUID);
		query.setParameter("containerId", containerId);
		query.setParameter("hypervisorType", hypervisorType);
		query.setParameter("policyUuid", policyUuid);
		return query.getResultList();
	}
}
