/*
 * Data access for EdgePolicyUnDeployTask entities; all behaviour comes from BaseDaoImpl, and the
 * class adds no members.
 */
package com.mimenex.edge.app.policy.dao.impl;

import com.mimenex.edge.app.base.dao.impl.BaseDaoImpl;
import com.mimenex.edge.app.policy.dao.IEdgePolicyUnDeployTaskDao;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.EdgePolicyUnDeployTask;

public class EdgePolicyUnDeployTaskDaoImpl extends
		BaseDaoImpl<EdgePolicyUnDeployTask> implements
		IEdgePolicyUnDeployTaskDao {

}
