/*
 * Data access contract for EdgeD2DLogsNeedDelete records on the generic base DAO. It offers
 * lookups by host id plus type or by activity log UUID, deletion by UUID, and a write from plain
 * values.
 */
package com.mimenex.edge.app.policy.dao.jobhistory;

import com.mimenex.edge.app.base.dao.IBaseDao;
import com.ca.mimenex.edge.app.base.appdaos.jobhistory.EdgeD2DLogsNeedDelete;

import java.util.List;

public interface IEdgeD2DLogsNeedDeleteJpaDao extends IBaseDao<EdgeD2DLogsNeedDelete>{

	List<EdgeD2DLogsNeedDelete> queryByHostIdDataType(long hostId,int type);

	List<EdgeD2DLogsNeedDelete> queryByUUID(String activityLogUuid);

	void deleteByUuid(String activityLogUuid);

	void addOrUpdate(long hostId, int type, String activityLogUuid);


}
