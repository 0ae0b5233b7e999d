/*
 * Gives DAO and service tests two ways into the same in-memory database: the thread's
 * entity-manager transaction through EntityManagerHelper, and plain JDBC statements on connections
 * from ConnectionManagerUtil's data source. After each test, the support class closes the entity
 * manager and deletes every row of every PUBLIC table, so tests can seed fixed ids again.
 */
package com.mimenex.edge.app.base.dao.support;

import com.ca.mimenex.edge.app.base.db.impl.ConnectionManagerUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;

/**
 * Runs test steps in the thread's transaction as the services do, and reads and writes rows with
 * plain SQL on the same in-memory database.
 */
public abstract class DaoTestSupport {

    /**
     * Commits when the step returns and rolls back on a RuntimeException before rethrowing it. The
     * entity manager is closed in every case, so the next step loads entities afresh.
     */
    protected static void inTransaction(Runnable step) {
        try {
            EntityManagerHelper.beginTransaction();
            step.run();
            EntityManagerHelper.commitTransaction();
        } catch (RuntimeException e) {
            EntityManagerHelper.rollbackTransaction();
            throw e;
        } finally {
            EntityManagerHelper.closeEntityManager();
        }
    }

    /**
     * Opens one connection per call and runs the statements in the given order. A SQLException is
     * rethrown unchecked, so callers need no throws clause.
     */
    protected static void sql(String... statements) {
        try (Connection conn = ConnectionManagerUtil.getDs().getConnection(); Statement stmt = conn.createStatement()) {
            for (String statement : statements) {
                stmt.execute(statement);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first column of the first row, or null. */
    protected static Object value(String query) {
        try (Connection conn = ConnectionManagerUtil.getDs().getConnection(); Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(query)) {
            return rs.next() ? rs.getObject(1) : null;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static int count(String tableAndWhere) {
        // COUNT(*) may come back as Long or Integer depending on the driver, hence the cast
        // through Number.
        return ((Number) value("SELECT COUNT(*) FROM " + tableAndWhere)).intValue();
    }

    @AfterEach
    void clearTables() {
        // Closed first, so entities cached by the last test's work do not outlive the deleted
        // rows.
        EntityManagerHelper.closeEntityManager();
        // With referential integrity off, tables can be emptied in whatever order
        // INFORMATION_SCHEMA lists them despite foreign keys between them.
        sql("SET REFERENTIAL_INTEGRITY FALSE");
        for (Object table : tables()) {
            sql("DELETE FROM " + table);
        }
        sql("SET REFERENTIAL_INTEGRITY TRUE");
    }

    /**
     * Reads every PUBLIC table name into a list before any delete runs, so no delete happens while
     * this result set is open.
     */
    private static List<Object> tables() {
        List<Object> tables = new ArrayList<Object>();
        try (Connection conn = ConnectionManagerUtil.getDs().getConnection(); Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'")) {
            while (rs.next()) {
                tables.add(rs.getObject(1));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return tables;
    }
}
