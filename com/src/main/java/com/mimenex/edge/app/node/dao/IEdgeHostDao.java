/*
 * Declares lookups that resolve edge hosts through their plan role mappings by node id and plan
 * task UUID, plus a guarded update.
 */
package com.mimenex.edge.app.node.dao;

import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;

import java.util.List;

public interface IEdgeHostDao extends INodeDao<EdgeHost>
{
	public List<EdgeHost> findFromNodePlanRoleMapByNodeId(int nodeId);
	
	public EdgeHost findFromNodePlanRoleMapByNodeIdAndPlanTaskUUID(int nodeId, String planTaskUUID);
	
	public void update(EdgeHost edgeHost);
}
