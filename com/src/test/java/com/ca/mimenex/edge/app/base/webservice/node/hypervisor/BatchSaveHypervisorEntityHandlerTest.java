/*
 * Drives the BatchSaveHypervisorEntityHandler singleton: rows are queued per SQL type,
 * executeBatchSQL runs them on the handler's connection, and commit or rollBack ends the work. New
 * ids are found by reading the largest ids before the batch and then querying the rows above them.
 */
package com.ca.mimenex.edge.app.base.webservice.node.hypervisor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ca.mimenex.edge.app.base.appdaos.EdgeEsx;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.dao.DaoException;
import com.ca.mimenex.edge.app.base.webservice.node.hypervisor.BatchSaveHypervisorEntityHandler.BatchSQLType;
import com.mimenex.edge.app.base.dao.support.DaoTestSupport;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BatchSaveHypervisorEntityHandlerTest extends DaoTestSupport {

    /**
     * The singleton keeps its queued rows and connection between tests, which is why release
     * clears and disconnects after each one.
     */
    private final BatchSaveHypervisorEntityHandler handler = BatchSaveHypervisorEntityHandler.getInstance();

    @AfterEach
    void release() {
        handler.clearBatchExecuteParams();
        handler.disConnect();
    }

    /**
     * Queues a vCenter and a VM as ESX entity rows and one host row for the VM's node.
     */
    private void queueVmAndItsNode() throws Exception {
        handler.getBatchExecuteParamsBySQLType(BatchSQLType.INSERT_ESX_SQL).add(new Object[] { "vc", 1, "vc-uuid", "vc-mor" });
        handler.getBatchExecuteParamsBySQLType(BatchSQLType.INSERT_ESX_SQL).add(new Object[] { "vm-a", 3, "vm-uuid", "vm-mor" });
        handler.getBatchExecuteParamsBySQLType(BatchSQLType.INSERT_HOST_SQL).add(new Object[] {
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-05-01 13:45:10"), "vm-a", "vm-uuid", null, "Linux", 1, 3, 4, "" });
    }

    @Test
    void queuedRowsAreSavedAndTheirNewIdsReadBack() throws Exception {
        // Read before executing, so the rows fetched above these ids afterwards are this batch's.
        int maxEsxId = handler.getMaxEsxId();
        int maxHostId = handler.getMaxHostId();
        queueVmAndItsNode();
        handler.executeBatchSQL();
        handler.commit();

        List<EdgeEsx> esx = handler.getEdgeEsxBiggerThanSpecifiedId(maxEsxId);
        assertEquals(2, esx.size());
        // The rows come back in insert order, the vCenter first.
        assertEquals("vc-mor", esx.get(0).getUuid());
        assertEquals("vm-uuid", esx.get(1).getUuid());
        List<EdgeHost> hosts = handler.getEdgeHostBiggerThanSpecifiedId(maxHostId);
        assertEquals(1, hosts.size());
        int hostId = hosts.get(0).getRhostid();
        // The timestamp survives to the second, the IP address reads back as an empty string, and
        // dtype is filled in though no value was queued for it.
        assertEquals("2020-05-01 13:45:10", value("SELECT FORMATDATETIME(lastupdated, 'yyyy-MM-dd HH:mm:ss') FROM as_edge_host WHERE rhostid = " + hostId));
        assertEquals("", value("SELECT ipaddress FROM as_edge_host WHERE rhostid = " + hostId));
        assertEquals("EdgeHost", value("SELECT dtype FROM as_edge_host WHERE rhostid = " + hostId));
    }

    @Test
    void rollBackDropsTheExecutedBatchAndSqlErrorsBecomeDaoExceptions() throws Exception {
        queueVmAndItsNode();
        handler.executeBatchSQL();
        // executeBatchSQL does not commit by itself: after rollBack both tables are empty.
        handler.rollBack();
        assertEquals(0, count("as_edge_esx"));
        assertEquals(0, count("as_edge_host"));

        // Clearing first leaves only the two map rows queued for the next execute.
        handler.clearBatchExecuteParams();
        handler.getBatchExecuteParamsBySQLType(BatchSQLType.INSERT_ESX_HOST_MAP_SQL).add(new Object[] { 1, 1 });
        handler.getBatchExecuteParamsBySQLType(BatchSQLType.INSERT_ESX_HOST_MAP_SQL).add(new Object[] { 1, 2 });
        // The SQL failure reaches the caller as DaoException.
        assertThrows(DaoException.class, handler::executeBatchSQL);
    }
}
