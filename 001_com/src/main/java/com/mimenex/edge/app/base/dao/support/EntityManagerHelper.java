package com.mimenex.edge.app.base.dao.support;

import com.ca.mimenex.edge.app.base.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Keeps one EntityManager per thread. Services nest their transactions, so a transaction is begun
 * only when none is active, committed or rolled back only when one is, and the EntityManager is
 * closed when it is open.
 */
public class EntityManagerHelper {

    private static EntityManagerFactory factory;

    private static final ThreadLocal<EntityManager> threadEntityManager = new ThreadLocal<EntityManager>();

    private static synchronized EntityManagerFactory getFactory() {
        if (factory == null) {
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("javax.persistence.jdbc.url", CommonUtil.getSetting("db.url"));
            factory = Persistence.createEntityManagerFactory("edge", properties);
        }
        return factory;
    }

    public static EntityManager getEntityManager() {
        EntityManager entityManager = threadEntityManager.get();
        if (entityManager == null || !entityManager.isOpen()) {
            entityManager = getFactory().createEntityManager();
            threadEntityManager.set(entityManager);
        }
        return entityManager;
    }

    public static void beginTransaction() {
        if (!getEntityManager().getTransaction().isActive()) {
            getEntityManager().getTransaction().begin();
        }
    }

    public static void commitTransaction() {
        if (getEntityManager().getTransaction().isActive()) {
            getEntityManager().getTransaction().commit();
        }
    }

    public static void rollbackTransaction() {
        if (getEntityManager().getTransaction().isActive()) {
            getEntityManager().getTransaction().rollback();
        }
    }

    public static void closeEntityManager() {
        EntityManager entityManager = threadEntityManager.get();
        if (entityManager != null && entityManager.isOpen()) {
            entityManager.close();
        }
        threadEntityManager.remove();
    }
}
