/*
 * Stores and looks up EdgeD2DLogsNeedDelete records keyed by activity log UUID. Lookups use typed
 * JPQL queries on the inherited entity manager, and single-row writes go through the base class's
 * findById, deleteById, save and addOrUpdate. addOrUpdate(long, int, String) loads the record by
 * UUID, sets host, type, UUID and a fresh createTime, then chooses an update or an insert.
 */
package com.mimenex.edge.app.policy.dao.jobhistory.impl;

import com.mimenex.edge.app.base.dao.impl.BaseDaoImpl;
import com.mimenex.edge.app.policy.dao.jobhistory.IEdgeD2DLogsNeedDeleteJpaDao;
import com.ca.mimenex.edge.app.base.appdaos.jobhistory.EdgeD2DLogsNeedDelete;

import java.util.Date;
import java.util.List;

import javax.persistence.TypedQuery;

public class EdgeD2DLogsNeedDeleteDaoImpl extends BaseDaoImpl<EdgeD2DLogsNeedDelete> implements
		IEdgeD2DLogsNeedDeleteJpaDao {
	private static final String QUERY_NEED_DELETE_D2DLOGS_BY_HOSTID_TYPE = "FROM EdgeD2DLogsNeedDelete L WHERE L.hostid = :hostid AND L.type = :type";
	private static final String QUERY_NEED_DELETE_D2DLOGS_BY_UUID = "FROM EdgeD2DLogsNeedDelete L WHERE L.uuid = :uuid";

	@Override
	public List<EdgeD2DLogsNeedDelete> queryByHostIdDataType(long hostId,
			int type) {
		TypedQuery<EdgeD2DLogsNeedDelete> query = entityManager
				.createQuery(QUERY_NEED_DELETE_D2DLOGS_BY_HOSTID_TYPE,
						EdgeD2DLogsNeedDelete.class);
		query.setParameter("hostid", hostId);
		query.setParameter("type", type);
		// getResultList returns an empty list rather than null when nothing matches.
		return query.getResultList();
	}

	@Override
	public List<EdgeD2DLogsNeedDelete> queryByUUID(String uuid) {
		TypedQuery<EdgeD2DLogsNeedDelete> query = entityManager
				.createQuery(QUERY_NEED_DELETE_D2DLOGS_BY_UUID,
						EdgeD2DLogsNeedDelete.class);
		query.setParameter("uuid", uuid);
		return query.getResultList();
	}

	@Override
	public void deleteByUuid(String uuid) {
		// The UUID is used directly as the entity id, the same key that addOrUpdate passes to
		// findById.
		deleteById(uuid);
	}

	@Override
	public void addOrUpdate(long hostId, int type, String activityLogUuid) {
		EdgeD2DLogsNeedDelete d2dLog = findById(activityLogUuid);
		boolean isUpdate = false;
		if (d2dLog != null) {
			isUpdate = true;
		} else {
			d2dLog = new EdgeD2DLogsNeedDelete();
		}
		d2dLog.setHostid(hostId);
		d2dLog.setType(type);
		d2dLog.setUuid(activityLogUuid);
		// createTime is reset to the current time on every call, so updating an existing record
		// also moves its creation time.
		d2dLog.setCreateTime(new Date());
		// An existing record goes through the inherited addOrUpdate(entity) overload and a new one
		// through save. The call is not recursive, because its argument is an entity and not plain
		// values.
		if (isUpdate)
			addOrUpdate(d2dLog);
		else
			save(d2dLog);

	}

}
