/*
 * Finds edge hosts by joining each host's node-plan mappings to plan role mappings on the plan id,
 * then reads each host back from the matched role maps. Both lookups use JPQL through the
 * inherited entity manager. The update only writes hosts that findById already returns.
 */
package com.mimenex.edge.app.node.dao.impl;

import com.mimenex.edge.app.node.dao.IEdgeHostDao;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.appdaos.NodePlanRoleMap;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.TypedQuery;

public class EdgeHostDaoImpl extends NodeDaoImpl<EdgeHost> implements IEdgeHostDao
{
	/**
	 * The query selects role map rows, not hosts, so callers convert each row to its host with
	 * getNode.
	 */
	private String FIND_FROM_NODE_PLAN_ROLE_MAP_BY_NODE_ID = "SELECT DISTINCT r FROM EdgeHost e, e.nodePlanMap m, NodePlanRoleMap r WHERE m.hostid=:nodeId AND m.policyid=r.planId";
	private String FIND_FROM_NODE_PLAN_ROLE_MAP_BY_NODE_ID_AND_TASK_UUID = "SELECT DISTINCT r FROM EdgeHost e, e.nodePlanMap m, NodePlanRoleMap r WHERE m.hostid=:nodeId AND m.policyid=r.planId AND r.planTaskUUID=:uuid";

	@Override
	public List<EdgeHost> findFromNodePlanRoleMapByNodeId(int nodeId)
	{
		TypedQuery<NodePlanRoleMap> query = entityManager.createQuery(FIND_FROM_NODE_PLAN_ROLE_MAP_BY_NODE_ID, NodePlanRoleMap.class);
		List<EdgeHost> hosts = null;
		query.setParameter("nodeId", nodeId);
		List<NodePlanRoleMap> mapList = query.getResultList();
		// An empty result leaves hosts null, so callers get null rather than an empty list when
		// nothing matches.
		if(mapList != null && mapList.size() > 0)
		{
			hosts = new ArrayList<EdgeHost>();
			for(NodePlanRoleMap map : mapList)
			{
				// Hosts are added in result order, and two role maps for the same node add that
				// node twice.
				hosts.add(map.getNode());
			}
		}
		
		return hosts;
	}

	@Override
	public EdgeHost findFromNodePlanRoleMapByNodeIdAndPlanTaskUUID(int nodeId,
			String planTaskUUID)
	{
		TypedQuery<NodePlanRoleMap> query = entityManager.createQuery(FIND_FROM_NODE_PLAN_ROLE_MAP_BY_NODE_ID_AND_TASK_UUID, NodePlanRoleMap.class);
		query.setParameter("nodeId", nodeId);
		query.setParameter("uuid", planTaskUUID);
		// Under JPA getSingleResult throws NoResultException when nothing matches and
		// NonUniqueResultException when several role maps match.
		return query.getSingleResult().getNode();
	}
	@Override
	public void update(EdgeHost edgeHost) {
		if(edgeHost == null){
			return;
		}
		// addOrUpdate is only reached when findById returns an existing row for the host id, so
		// unknown hosts are skipped.
		if(findById(edgeHost.getRhostid()) != null){
			addOrUpdate(edgeHost);
		}
	}
}
