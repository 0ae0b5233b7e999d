/*
 * Adds activity-log entries, either as a full ActivityLog entity or from a smaller LogAddEntity.
 */
package com.ca.mimenex.edge.app.base.webservice;

import com.ca.mimenex.edge.app.base.webservice.contract.log.ActivityLog;
import com.ca.mimenex.edge.app.base.webservice.contract.log.LogAddEntity;

/**
 * The console's activity log.
 */
public interface IActivityLogService {

    void addLog(ActivityLog log);

    void addUnifiedLog(LogAddEntity log);
}
