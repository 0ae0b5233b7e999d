/*
 * Adds to the base DAO a JPQL lookup of one gateway's nodes by hostname and host type. The lookup
 * is built on the entity class resolved into clazz.
 */
package com.mimenex.edge.app.node.dao.impl;

import com.mimenex.edge.app.base.dao.impl.BaseDaoImpl;
import com.mimenex.edge.app.node.dao.INodeDao;

import java.util.List;

import javax.persistence.TypedQuery;

public class NodeDaoImpl<T> extends BaseDaoImpl<T> implements INodeDao<T> {

    @Override
    public List<T> findByHostnameAndHostType(int gatewayId, String hostname, int hostType) {
        // The entity name in the query is clazz's simple name, which matches the default JPA
        // entity name. The three values are bound as parameters rather than joined into the text.
        TypedQuery<T> query = entityManager.createQuery("SELECT n FROM " + clazz.getSimpleName()
                + " n WHERE n.gateway.id.recordId = :gatewayId AND n.rhostname = :hostname AND n.rhostType = :hostType", clazz);
        query.setParameter("gatewayId", gatewayId);
        query.setParameter("hostname", hostname);
        query.setParameter("hostType", hostType);
        return query.getResultList();
    }
}
