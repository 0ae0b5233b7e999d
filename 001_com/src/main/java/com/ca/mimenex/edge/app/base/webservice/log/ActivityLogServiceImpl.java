package com.ca.mimenex.edge.app.base.webservice.log;

import com.ca.mimenex.edge.app.base.webservice.IActivityLogService;
import com.ca.mimenex.edge.app.base.webservice.contract.log.ActivityLog;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;

/**
 * Stores activity-log entries in as_edge_activity_log.
 */
public class ActivityLogServiceImpl implements IActivityLogService {

    @Override
    public void addLog(ActivityLog log) {
        try {
            EntityManagerHelper.beginTransaction();
            EntityManagerHelper.getEntityManager().persist(log);
            EntityManagerHelper.commitTransaction();
        } catch (RuntimeException e) {
            EntityManagerHelper.rollbackTransaction();
            throw e;
        } finally {
            EntityManagerHelper.closeEntityManager();
        }
    }
}
