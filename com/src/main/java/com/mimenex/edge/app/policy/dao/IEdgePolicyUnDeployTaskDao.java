/*
 * Binds IBaseDao to EdgePolicyUnDeployTask without declaring any further operations.
 */
package com.mimenex.edge.app.policy.dao;

import com.mimenex.edge.app.base.dao.IBaseDao;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.EdgePolicyUnDeployTask;

public interface IEdgePolicyUnDeployTaskDao extends IBaseDao<EdgePolicyUnDeployTask> {

}
