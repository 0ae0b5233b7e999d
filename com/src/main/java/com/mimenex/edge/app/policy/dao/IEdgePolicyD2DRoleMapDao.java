/*
 * Declares data-access operations on NodePlanRoleMap on top of the generic IBaseDao ones: lookups
 * and deletes keyed by proxy host id, policy id or task UUID, plus a three-key lookup and update.
 */
package com.mimenex.edge.app.policy.dao;

import com.mimenex.edge.app.base.dao.IBaseDao;
import com.ca.mimenex.edge.app.base.appdaos.NodePlanRoleMap;

import java.util.List;

public interface IEdgePolicyD2DRoleMapDao extends IBaseDao<NodePlanRoleMap>{
	
	public List<NodePlanRoleMap> queryByProxyId(int proxyHostId);
	
	public List<NodePlanRoleMap> queryByPolicyId(int policyId);
	
	public List<NodePlanRoleMap> queryByTaskUuid(String taskUuid);

	public List<NodePlanRoleMap> queryByPolicyIdAndD2DRoleAndTaskUuid(int policyId, int d2dRole, String taskUuid);
	
	public void deleteByTaskUUID(String planTaskUuid);

	public void deleteByPolicyId(int policyId);	
	
	public void updateProxyHostIdByPolicyIdAndD2DRoleAndTaskUuid(int proxyHostId, int policyId, int d2dRole, String taskUuid);
	
	/**
	 * Takes the same policy id, D2D role and task UUID keys as the three-key query and update,
	 * along with a proxy host id.
	 */
	public void addOrUpdate(int policyId, int proxyHostId, int d2dRole, String taskUuid);
}
