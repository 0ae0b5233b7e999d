/*
 * Maps one pending log deletion to as_edge_d2dlogs_need_delete with JPA. A row is keyed by the
 * log's UUID and holds the node id, a type and a creation timestamp. Only setters are given, so
 * callers fill the object and persist it.
 */
package com.ca.mimenex.edge.app.base.appdaos.jobhistory;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * An agent log, known by its activity-log UUID, that waits to be deleted.
 */
@Entity
@Table(name = "as_edge_d2dlogs_need_delete")
public class EdgeD2DLogsNeedDelete {

    /**
     * The UUID is the key, so a log can be queued only once; persisting a second row with the same
     * UUID conflicts with the first.
     */
    @Id
    private String uuid;

    private long hostid;

    private int type;

    @Temporal(TemporalType.TIMESTAMP)
    private Date createTime;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setHostid(long hostid) {
        this.hostid = hostid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
