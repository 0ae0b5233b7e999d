/*
 * Implements the basic DAO operations for the entity type named by a subclass's generic type
 * argument. Every call goes through one shared proxy EntityManager, which forwards to whatever
 * EntityManager EntityManagerHelper holds for the current thread.
 */
package com.mimenex.edge.app.base.dao.impl;

import com.mimenex.edge.app.base.dao.IBaseDao;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

import javax.persistence.EntityManager;

public class BaseDaoImpl<T> implements IBaseDao<T> {

    /**
     * Services close the thread's EntityManager after each call, so the field hands every call on
     * to the EntityManager the current thread holds at that moment.
     */
    private static final EntityManager CURRENT_ENTITY_MANAGER = (EntityManager) Proxy.newProxyInstance(
            EntityManager.class.getClassLoader(), new Class<?>[] { EntityManager.class }, (proxy, method, args) -> {
                try {
                    // The target is looked up on each call, so after closeEntityManager the next
                    // call runs on a newly created EntityManager.
                    return method.invoke(EntityManagerHelper.getEntityManager(), args);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper so callers see the EntityManager's own
                    // exception.
                    throw e.getCause();
                }
            });

    protected EntityManager entityManager = CURRENT_ENTITY_MANAGER;

    protected Class<T> clazz;

    @SuppressWarnings("unchecked")
    public BaseDaoImpl() {
        // Walks up the class chain until it finds a concrete first type argument. For example, for
        // class X extends NodeDaoImpl<CIFSNode>, the first step finds CIFSNode. If no class in the
        // chain has one, as with new NodeDaoImpl<CIFSNode>(), clazz stays null.
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getActualTypeArguments()[0] instanceof Class) {
                clazz = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
                break;
            }
        }
    }

    @Override
    public T findById(Object id) {
        return entityManager.find(clazz, id);
    }

    @Override
    public void save(T entity) {
        entityManager.persist(entity);
    }

    @Override
    public void addOrUpdate(T entity) {
        entityManager.merge(entity);
    }

    @Override
    public void delete(T entity) {
        // remove only takes managed entities, so a detached one is merged first and the managed
        // copy is removed.
        entityManager.remove(entityManager.contains(entity) ? entity : entityManager.merge(entity));
    }

    @Override
    public void deleteById(Object id) {
        T entity = findById(id);
        // An unknown id is a no-op, not an error.
        if (entity != null) {
            entityManager.remove(entity);
        }
    }
}
