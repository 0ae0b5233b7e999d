package com.ca.mimenex.edge.app.base.webservice.contract.log;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One entry of the console's activity log; host id 0 ties it to no node.
 */
@Entity
@Table(name = "as_edge_log")
public class ActivityLog {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;

    private long jobId;

    private Severity severity;

    private int hostId;

    private String message;

    @Temporal(TemporalType.TIMESTAMP)
    private Date time;

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public void setHostId(int hostId) {
        this.hostId = hostId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
