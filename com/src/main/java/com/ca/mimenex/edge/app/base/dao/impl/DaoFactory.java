/*
 * Hands out DAOs in two ways. getJPADao builds a new instance of the given class on every call.
 * getDao looks up the implementation registered for an interface and keeps one instance per
 * interface. The registry is filled once in the static block, and the shared Encrypt is built from
 * the encryption.key setting when the class loads. Both paths create objects reflectively through
 * a no-argument constructor.
 */
package com.ca.mimenex.edge.app.base.dao.impl;

import com.ca.mimenex.edge.app.base.util.CommonUtil;
import com.ca.mimenex.edge.app.base.util.Encrypt;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeEsxDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeHostMgrDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeConnectInfoDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeHyperVDao;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the DAOs: the JPA DAOs by their class, the procedure-style DAOs by their interface.
 */
public class DaoFactory {

    /**
     * Maps each interface to its implementation; getDao works only for interfaces entered in the
     * static block.
     */
    private static final Map<Class<?>, Class<?>> daoImplementations = new HashMap<Class<?>, Class<?>>();

    /**
     * The cache of created procedure-style DAOs. Because getDao is synchronized, two threads
     * asking for the same interface get the same instance.
     */
    private static final Map<Class<?>, Object> daos = new HashMap<Class<?>, Object>();

    private static final Encrypt encrypt = new Encrypt(CommonUtil.getSetting("encryption.key"));

    static {
        daoImplementations.put(IEdgeHostMgrDao.class, EdgeHostMgrDaoImpl.class);
        daoImplementations.put(IEdgePolicyDao.class, EdgePolicyDao.class);
        // vSphere auto-protection deployment
        daoImplementations.put(IEdgeEsxDao.class, EdgeEsxMgrDaoImpl.class);
        daoImplementations.put(IEdgeConnectInfoDao.class, EdgeConnectInfoDaoImpl.class);
        daoImplementations.put(IEdgeHyperVDao.class, EdgeHyperVDaoImpl.class);
    }

    public static <T> T getJPADao(Class<T> daoClass) {
        return newInstance(daoClass);
    }

    public static synchronized <T> T getDao(Class<T> daoInterface) {
        Object dao = daos.get(daoInterface);
        if (dao == null) {
            // For an interface that is not registered, get returns null, and newInstance then
            // throws a NullPointerException rather than the IllegalStateException.
            dao = newInstance(daoImplementations.get(daoInterface));
            daos.put(daoInterface, dao);
        }
        return daoInterface.cast(dao);
    }

    /** Encrypts the passwords and uuids the DAOs store. */
    public static Encrypt getEncrypt() {
        return encrypt;
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            // Requires a no-argument constructor; a missing, inaccessible or throwing constructor
            // becomes an IllegalStateException that names the type.
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type, e);
        }
    }
}
