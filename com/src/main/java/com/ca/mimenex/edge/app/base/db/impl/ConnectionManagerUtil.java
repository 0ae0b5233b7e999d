package com.ca.mimenex.edge.app.base.db.impl;

import com.ca.mimenex.edge.app.base.util.CommonUtil;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Plain JDBC access to the console's database, the one the persistence unit uses.
 */
public class ConnectionManagerUtil {

    private static JdbcDataSource dataSource;

    public static synchronized DataSource getDs() {
        if (dataSource == null) {
            // the persistence unit creates the tables on its first use
            EntityManagerHelper.getEntityManager();
            dataSource = new JdbcDataSource();
            dataSource.setURL(CommonUtil.getSetting("db.url"));
        }
        return dataSource;
    }
}
