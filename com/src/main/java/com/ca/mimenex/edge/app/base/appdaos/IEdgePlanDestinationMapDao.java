/*
 * Declares the writes and lookups of plan-to-destination map rows on top of the generic IBaseDao
 * operations for PlanDestinationMap. A row ties a plan to a destination, by id, type and name, for
 * one task type. Lookups select rows by destination or by plan.
 */
package com.ca.mimenex.edge.app.base.appdaos;

import com.mimenex.edge.app.base.dao.IBaseDao;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PlanDestinationMap;

import java.util.List;

public interface IEdgePlanDestinationMapDao extends IBaseDao<PlanDestinationMap> {

    void addOrUpdatePlanDestinationMap(int planId, int destinationId, int destinationType, String destinationName, int taskType);

    List<PlanDestinationMap> queryPlanListByDesitinationIdAndType(int destinationId, int destinationType);

    List<PlanDestinationMap> queryPlanListByDesitinationIdAndTypeAndName(int desitinationId, int destinationType, String destinationName);

    List<PlanDestinationMap> queryByPolicyIdAndType(int policyId, int destinationType);
}
