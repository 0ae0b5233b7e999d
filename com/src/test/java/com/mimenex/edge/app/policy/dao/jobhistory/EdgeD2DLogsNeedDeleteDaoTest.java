/*
 * Checks EdgeD2DLogsNeedDeleteDaoImpl's writes, queries and deletes against
 * as_edge_d2dlogs_need_delete, reading back through the DAO and with raw SQL.
 */
package com.mimenex.edge.app.policy.dao.jobhistory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mimenex.edge.app.base.dao.support.DaoTestSupport;
import com.mimenex.edge.app.policy.dao.jobhistory.impl.EdgeD2DLogsNeedDeleteDaoImpl;

import org.junit.jupiter.api.Test;

class EdgeD2DLogsNeedDeleteDaoTest extends DaoTestSupport {

    @Test
    void logsAreKeptOncePerUuidQueriedAndDeleted() {
        EdgeD2DLogsNeedDeleteDaoImpl dao = new EdgeD2DLogsNeedDeleteDaoImpl();
        inTransaction(() -> {
            dao.addOrUpdate(1L, 0, "log-a");
            dao.addOrUpdate(1L, 0, "log-b");
        });
        inTransaction(() -> dao.addOrUpdate(2L, 1, "log-a"));

        // The three calls leave two rows: host 1's row carries log-b, the later uuid, and log-a
        // stays only on host 2's row.
        assertEquals(2, count("as_edge_d2dlogs_need_delete"));
        assertEquals("log-b", value("SELECT uuid FROM as_edge_d2dlogs_need_delete WHERE hostid = 1"));
        assertEquals(1, dao.queryByHostIdDataType(2L, 1).size());
        assertEquals(1, dao.queryByUUID("log-a").size());

        inTransaction(() -> {
            dao.deleteByUuid("log-a");
            // A uuid with no rows is expected to delete nothing and not fail the transaction.
            dao.deleteByUuid("unknown");
        });
        assertTrue(dao.queryByUUID("log-a").isEmpty());
        assertEquals(1, count("as_edge_d2dlogs_need_delete"));
    }
}
