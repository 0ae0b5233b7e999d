package com.mimenex.edge.app.base.dao.support;

import com.ca.mimenex.edge.app.base.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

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

    /**
     * Runs the work in the thread's transaction. When none is active it begins one, commits it (or
     * rolls it back) and closes the EntityManager, so the next call reads the rows afresh.
     */
    public static <T> T inTransaction(Supplier<T> work) {
        if (getEntityManager().getTransaction().isActive()) {
            return work.get();
        }
        try {
            beginTransaction();
            T result = work.get();
            commitTransaction();
            return result;
        } catch (RuntimeException e) {
            rollbackTransaction();
            throw e;
        } finally {
            closeEntityManager();
        }
    }
}
