/*
 * Persists activity-log entries through the thread's entity manager. addUnifiedLog copies the
 * fields of a unified log request into a new entry stamped with the current time, then hands it to
 * addLog.
 */
package com.ca.mimenex.edge.app.base.webservice.log;

import com.ca.mimenex.edge.app.base.webservice.IActivityLogService;
import com.ca.mimenex.edge.app.base.webservice.contract.log.ActivityLog;
import com.ca.mimenex.edge.app.base.webservice.contract.log.LogAddEntity;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;

import java.util.Date;

/**
 * Writes activity log entries to as_edge_activity_log, in the caller's transaction when there is one.
 */
public class ActivityLogServiceImpl implements IActivityLogService {

    @Override
    public void addLog(ActivityLog log) {
        // a caller's transaction is left for the caller to commit
        boolean ownTransaction = !EntityManagerHelper.getEntityManager().getTransaction().isActive();
        EntityManagerHelper.beginTransaction();
        EntityManagerHelper.getEntityManager().persist(log);
        // Only a transaction this call opened is committed, and its entity manager is closed; the
        // finally block closes it even when the commit throws.
        if (ownTransaction) {
            try {
                EntityManagerHelper.commitTransaction();
            } finally {
                EntityManagerHelper.closeEntityManager();
            }
        }
    }

    @Override
    public void addUnifiedLog(LogAddEntity entity) {
        ActivityLog log = new ActivityLog();
        log.setJobId(entity.getJobId());
        log.setHostId(entity.getTargetHostId());
        log.setSeverity(entity.getSeverity());
        log.setMessage(entity.getMessage());
        // The time is taken when the entry is built here, not from the request.
        log.setTime(new Date());
        addLog(log);
    }
}
