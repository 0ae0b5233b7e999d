package com.mimenex.edge.app.base.dao;

/**
 * Basic persistence operations of a JPA DAO. Writes join the caller's transaction (see
 * EntityManagerHelper); they do not begin or commit one themselves.
 */
public interface IBaseDao<T> {

    T findById(Object id);

    void save(T entity);

    void addOrUpdate(T entity);

    void delete(T entity);

    void deleteById(Object id);
}
