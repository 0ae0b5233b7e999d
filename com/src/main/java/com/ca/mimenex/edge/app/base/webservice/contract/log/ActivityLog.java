/*
 * JPA entity for one row of as_edge_activity_log; callers fill it through setters, and the
 * database assigns the id on insert. Module and Severity are stored by enum name, so renaming a
 * constant of either changes the text written to the table.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.log;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * An entry of the console's activity log.
 */
@Entity
@Table(name = "as_edge_activity_log")
public class ActivityLog {

    /**
     * With identity generation the id stays 0 until the row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    /**
     * Stays 0 when setJobId is never called.
     */
    private long jobId;

    @Enumerated(EnumType.STRING)
    private Module module;

    @Enumerated(EnumType.STRING)
    private Severity severity;

    private int hostId;

    private String nodeName;

    /** The server (e.g. a proxy) the entry is about, 0 for none. */
    private int serverHostId;

    private String message;

    /**
     * TIMESTAMP keeps the time of day as well as the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date time;

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public void setHostId(int hostId) {
        this.hostId = hostId;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setServerHostId(int serverHostId) {
        this.serverHostId = serverHostId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
