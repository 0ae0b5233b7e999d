/*
 * Mutable holder of one entry's job id, target host id, severity and message, as handed to
 * IActivityLogService.addUnifiedLog. Nothing is checked: unset numbers stay 0, and severity and
 * message stay null.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.log;

/**
 * What a caller hands in to add one entry to the activity log.
 */
public class LogAddEntity {

    private long jobId;

    private int targetHostId;

    private Severity severity;

    private String message;

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public int getTargetHostId() {
        return targetHostId;
    }

    public void setTargetHostId(int targetHostId) {
        this.targetHostId = targetHostId;
    }

    public Severity getSeverity() {
        return severity;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
