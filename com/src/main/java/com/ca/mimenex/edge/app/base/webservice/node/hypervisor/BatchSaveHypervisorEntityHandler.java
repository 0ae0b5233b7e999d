/*
 * Queues parameter rows per SQL statement kind and writes them to the database in JDBC batches
 * over one shared connection with auto-commit off. A caller fetches the list for a BatchSQLType,
 * appends Object[] rows in placeholder order, calls executeBatchSQL, then commit or rollBack, and
 * finally disConnect; clearBatchExecuteParams empties the queues. The max-id and "bigger than"
 * queries run on the same connection, so they see uncommitted inserts: recording getMaxEsxId
 * before inserting and passing it to getEdgeEsxBiggerThanSpecifiedId afterwards lists just the new
 * rows. Being a singleton, the connection and queued rows are shared by every caller; only
 * getInstance is synchronized.
 */
package com.ca.mimenex.edge.app.base.webservice.node.hypervisor;

import com.ca.mimenex.edge.app.base.appdaos.EdgeEsx;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.dao.DaoException;
import com.ca.mimenex.edge.app.base.db.impl.ConnectionManagerUtil;
import com.ca.mimenex.edge.app.base.webservice.contract.node.NodeManagedStatus;
import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

public class BatchSaveHypervisorEntityHandler
{
    private Logger logger = Logger.getLogger(BatchSaveHypervisorEntityHandler.class);

    /**
     * Row order: hostname, visible, id.
     */
    private static String updateEsxSQL = "UPDATE as_edge_esx SET hostname = ?, visible = ? WHERE id = ?";

    /**
     * protocol, port and visible are fixed to 0; row order is hostname, servertype, uuid, morid.
     */
    private static String insertEsxSQL = "INSERT INTO as_edge_esx (hostname, protocol, port, servertype, visible, uuid, morid) VALUES (?, 0, 0, ?, 0, ?, ?)";

    /**
     * The managed value is baked into the SQL text as the ordinal of NodeManagedStatus.Unmanaged
     * when the class loads; rows supply only hostid.
     */
    private static String insertConnectInfoSQL = "INSERT INTO as_edge_connect_info (hostid, protocol, port, type, managed) VALUES (?, 0, 0, 0, "
            + NodeManagedStatus.Unmanaged.ordinal() + ")";

    /**
     * Eight placeholders; rhostid comes last.
     */
    private static String updateHostSQL = "UPDATE as_edge_host set lastupdated = ?, rhostname = ?, ipaddress = ?, osdesc = ?, IsVisible = ?, rhostType = ?, fqdnNames = ? WHERE rhostid = ?";

    /**
     * appStatus is fixed to 0 and dtype to 'EdgeHost'; rows supply the remaining nine values in
     * column order.
     */
    private static String insertHostSQL = "INSERT INTO as_edge_host (lastupdated, rhostname, nodeDescription, ipaddress, osdesc, IsVisible, appStatus, rhostType, protectionType, fqdnNames, dtype) VALUES (?, ?, ?, ?, ?, ?, 0, ?, ?, ?, 'EdgeHost')";

    private static String deleteHostDescriptionSQL = "UPDATE as_edge_host SET nodeDescription = '' WHERE rhostid = ?";

    /**
     * status is fixed to 1; row order is entityId, vmName, esxHost, vmXPath, vmGuestOS.
     */
    private static String insertVMDetailSQL = "INSERT INTO as_edge_vsphere_vm_detail (entityId, status, vmName, esxHost, vmXPath, vmGuestOS) VALUES (? , 1, ?, ?, ?, ?)";

    /**
     * entityId comes last, after the four detail columns.
     */
    private static String updateVMDetailSQL = "UPDATE as_edge_vsphere_vm_detail SET vmName = ?, esxHost = ?, vmXPath = ?, vmGuestOS = ? WHERE entityId = ?";

    private static String insertEsxHostMapSQL = "INSERT INTO as_edge_vsphere_entity_host_map (hostId, entityId) VALUES ( ? , ?)";

    private static String insertGatewayEntityMapSQL = "INSERT INTO as_edge_gateway_entity_map (gatewayId, entityId, entityType) values (?, ?, ?)";

    private static String deleteGatewayEntityMapSQL = "DELETE FROM as_edge_gateway_entity_map WHERE entityId = ? AND entityType = ?";

    private static String deleteEntityMapSQL = "DELETE FROM as_edge_vsphere_entity_map WHERE entityId = ? AND relationType = ?";

    private static String insertEntityMapSQL = "INSERT INTO as_edge_vsphere_entity_map (entityId, relatedEntityId, relationType) values (?, ?, ?)";

    /**
     * Binds each statement kind to its SQL text and is the key of the queued-row map.
     * executeBatchSQL iterates a HashMap, so the order in which kinds run is not tied to these
     * numbers or to declaration order.
     */
    public static enum BatchSQLType
    {
        UPDATE_ESX_SQL(0, updateEsxSQL),
        INSERT_ESX_SQL(1, insertEsxSQL),
        INSERT_CONNECT_INFO_SQL(2, insertConnectInfoSQL),
        DELETE_HOST_DESCRIPTION_SQL(3, deleteHostDescriptionSQL),
        UPDATE_HOST_SQL(4, updateHostSQL),
        INSERT_HOST_SQL(5, insertHostSQL),
        UPDATE_VM_DETAIL_SQL(6, updateVMDetailSQL),
        INSERT_VM_DETAIL_SQL(7, insertVMDetailSQL),
        INSERT_ESX_HOST_MAP_SQL(8, insertEsxHostMapSQL),
        DELETE_GATEWAY_ENTITY_MAP_SQL(9, deleteGatewayEntityMapSQL),
        INSERT_GATEWAY_ENTITY_MAP_SQL(10, insertGatewayEntityMapSQL),
        DELETE_ESX_ENTITY_MAP(11, deleteEntityMapSQL),
        INSERT_ESX_ENTITY_MAP(12, insertEntityMapSQL);

        private int value;

        private String executeSql;

        BatchSQLType(int value, String executeSql)
        {
            this.value = value;
            this.executeSql = executeSql;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Enum constants are shared, so changing the value or SQL here affects every later use of
         * that kind.
         */
        public void setValue(int value)
        {
            this.value = value;
        }

        public String getExecuteSql()
        {
            return executeSql;
        }

        public void setExecuteSql(String executeSql)
        {
            this.executeSql = executeSql;
        }
    }

    /**
     * Created lazily by getInstance and kept for the life of the class.
     */
    private static BatchSaveHypervisorEntityHandler instance = null;

    private BatchSaveHypervisorEntityHandler()
    {
    }

    public static synchronized BatchSaveHypervisorEntityHandler getInstance()
    {
        if (instance == null)
        {
            instance = new BatchSaveHypervisorEntityHandler();
        }
        return instance;
    }

    /**
     * One connection held across calls until disConnect; batches, queries, commit and rollBack all
     * use it.
     */
    private Connection conn = null;

    /**
     * Opens the connection on first use with auto-commit off, so every batch and query joins one
     * transaction until commit or rollBack.
     */
    private Connection getDBConnection() throws SQLException
    {
        if (conn == null)
        {
            conn = ConnectionManagerUtil.getDs().getConnection();
            conn.setAutoCommit(false);// set to false for batch save
        }
        return conn;
    }

    /**
     * If no connection is open yet, this opens one just to roll it back.
     */
    public void rollBack()
    {
        try
        {
            getDBConnection().rollback();
        } catch (SQLException e)
        {
            logger.error("BatchSaveHypervisorEntityHandler [rollBack] failed, ", e);
            throw new DaoException(e.getMessage(), e);
        }
    }

    public void commit()
    {
        try
        {
            getDBConnection().commit();
        } catch (SQLException e)
        {
            logger.error("BatchSaveHypervisorEntityHandler [commit] failed, ", e);
            throw new DaoException(e.getMessage(), e);
        }
    }

    /**
     * The finally block clears conn even when close fails, so the next getDBConnection opens a
     * fresh connection; the DaoException is still thrown.
     */
    public void disConnect()
    {
        if (conn != null)
        {
            try
            {
                conn.close();
            } catch (SQLException e)
            {
                logger.error("BatchSaveHypervisorEntityHandler [Disconnect] failed, ", e);
                throw new DaoException(e.getMessage(), e);
            } finally
            {
                conn = null;
            }
        }
    }

    /**
     * Queued rows per statement kind; lists are created on demand.
     */
    private final Map<BatchSQLType, List<Object[]>> batchExecuteParams = new HashMap<BatchSQLType, List<Object[]>>();

    /**
     * Returns the same live list on repeated calls for one kind, so callers add rows to it
     * directly.
     */
    public List<Object[]> getBatchExecuteParamsBySQLType(BatchSQLType batchSqlType)
    {
        List<Object[]> executeParams = null;
        if (batchExecuteParams.get(batchSqlType) == null)
        {
            executeParams = new ArrayList<Object[]>();
            batchExecuteParams.put(batchSqlType, executeParams);
        }
        else
        {
            executeParams = batchExecuteParams.get(batchSqlType);
        }
        return executeParams;
    }

    /**
     * executeBatchSQL does not remove queued rows, so without this call the same rows run again on
     * the next execute.
     */
    public void clearBatchExecuteParams()
    {
        batchExecuteParams.clear();
    }

    /**
     * batch execute sql related params, execute statement
     */
    public void executeBatchSQL()
    {
        // With nothing queued, returns without opening a connection.
        if (batchExecuteParams.isEmpty())
        {
            return;
        }
        PreparedStatement preStmt = null;
        try
        {
            for (BatchSQLType sqlType : batchExecuteParams.keySet())
            {
                // Kinds whose list was fetched but left empty are skipped rather than run as an
                // empty batch.
                if (CollectionUtils.isEmpty(batchExecuteParams.get(sqlType)))
                {// avoid none parameters to cause error
                    continue;
                }
                // One statement per kind gets all its rows added, then runs as one batch. An
                // SQLException stops the remaining kinds, while batches already run stay in the
                // open transaction for the caller to commit or roll back.
                preStmt = getDBConnection().prepareStatement(sqlType.getExecuteSql());
                for (Object[] params : batchExecuteParams.get(sqlType))
                {
                    convertPreparedStatement(preStmt, params);
                    preStmt.addBatch();
                }
                preStmt.executeBatch();
                preStmt.clearBatch();
                preStmt.close();
            }
        } catch (SQLException e)
        {
            logger.error("BatchSaveHypervisorEntityHandler [executeBatchSQL] failed, ", e);
            throw new DaoException(e.getMessage(), e);
        }
    }

    //bind each parameter to the statement according to its type
    private void convertPreparedStatement(PreparedStatement preStmt, Object[] params)
    {
        // A null row binds nothing, and the caller still adds it to the batch.
        if (params == null)
        {
            return;
        }

        int i = 1;
        try
        {
            // The index advances for every element, so a value of a type not listed below (for
            // example a Long) leaves its placeholder unbound while later values keep their
            // positions.
            for (Object param : params)
            {
                if (param == null)
                {//null values are stored as empty string
                    preStmt.setString(i, "");
                }
                else if (param instanceof String)
                {
                    preStmt.setString(i, String.valueOf(param));
                }
                else if (param instanceof Integer)
                {
                    // Integer values are bound through their string form; 7 becomes setInt(i, 7).
                    preStmt.setInt(i, Integer.valueOf(param.toString()));
                }
                else if (param instanceof Date)
                {
                    // Dates keep their millisecond time as a SQL timestamp.
                    preStmt.setTimestamp(i, new java.sql.Timestamp(((Date) param).getTime()));
                }
                i++;
            }
        } catch (SQLException e)
        {
            logger.error("BatchSaveHypervisorEntityHandler [convertPreparedStatement] failed, ", e);
            throw new DaoException(e.getMessage(), e);
        }
    }

    /**
     * get the current max id from esx
     * 
     * @return max esx id
     */
    public int getMaxEsxId()
    {
        // On an empty table MAX(id) is SQL NULL, which getInt reads as 0, so the method returns 0.
        int maxEsxId = 0;
        try
        {
            Statement stmt = getDBConnection().createStatement();
            ResultSet rs = stmt.executeQuery("select MAX(id) from as_edge_esx");
            while (rs != null && rs.next())
            {
                maxEsxId = rs.getInt(1);
            }
            stmt.close();
        } catch (SQLException e)
        {
            logger.error("BatchSaveHypervisorEntityHandler [getMaxEsxId] failed, ", e);
            throw new DaoException(e.getMessage(), e);
        }
        return maxEsxId;
    }

    /**
     * get the current max id from host
     * 
     * @return max host id
     */
    public int getMaxHostId()
    {
        int maxHostId = 0;
        try
        {
            Statement stmt = getDBConnection().createStatement();
            ResultSet rs = stmt.executeQuery("select MAX(rhostid) from as_edge_host");
            while (rs != null && rs.next())
            {
                maxHostId = rs.getInt(1);
            }
            stmt.close();
        } catch (SQLException e)
        {
            logger.error("BatchSaveHypervisorEntityHandler [getMaxHostId] failed, ", e);
            throw new DaoException(e.getMessage(), e);
        }

        return maxHostId;
    }

    /**
     * return esx entities whose id is bigger than the specified id
     */
    public List<EdgeEsx> getEdgeEsxBiggerThanSpecifiedId(int maxEsxId)
    {
        List<EdgeEsx> esxList = new ArrayList<EdgeEsx>();
        try
        {
            Statement stmt = getDBConnection().createStatement();
            // maxEsxId is concatenated into the SQL as an int. For vm rows the uuid column is
            // used; any other servertype takes its uuid from the morId column instead.
            ResultSet rs = stmt.executeQuery("select id, uuid, servertype, morId from as_edge_esx where id > " + maxEsxId);
            while (rs != null && rs.next())
            {
                EdgeEsx edgeEsx = new EdgeEsx();
                edgeEsx.setId(rs.getInt(1));
                String uuid = rs.getString(2);
                int serverType = rs.getInt(3);
                edgeEsx.setServertype(serverType);
                if(serverType != VsphereEntityType.vm.getValue())
                {
                    uuid = rs.getString(4);
                }
                edgeEsx.setUuid(uuid);
                esxList.add(edgeEsx);
            }
            stmt.close();
        } catch (SQLException e)
        {
            logger.error("BatchSaveHypervisorEntityHandler [getEdgeEsxBiggerThanSpecifiedId] failed, ", e);
            throw new DaoException(e.getMessage(), e);
        }
        return esxList;
    }

    /**
     * return host entities whose id is bigger than the specified id
     */
    public List<EdgeHost> getEdgeHostBiggerThanSpecifiedId(int maxHostId)
    {
        List<EdgeHost> hostList = new ArrayList<EdgeHost>();
        try
        {
            Statement stmt = getDBConnection().createStatement();
            // Only the id and nodeDescription are loaded; other EdgeHost fields stay unset.
            ResultSet rs = stmt.executeQuery("select rhostid, nodeDescription from as_edge_host where rhostid > " + maxHostId);
            while (rs != null && rs.next())
            {
                EdgeHost edgeHost = new EdgeHost();
                edgeHost.setRhostid(rs.getInt(1));
                edgeHost.setNodeDescription(rs.getString(2));
                hostList.add(edgeHost);
            }
            stmt.close();
        } catch (SQLException e)
        {
            logger.error("BatchSaveHypervisorEntityHandler [getEdgeHostBiggerThanSpecifiedId] failed, ", e);
            throw new DaoException(e.getMessage(), e);
        }
        return hostList;
    }
}
