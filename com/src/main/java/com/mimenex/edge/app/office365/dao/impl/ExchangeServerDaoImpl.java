/*
 * Queries Office 365 Exchange server nodes with JPQL through the inherited entity manager and
 * entity class. One query binds a list of host ids. The other matches the UUID stored in the
 * server's connection info.
 */
package com.mimenex.edge.app.office365.dao.impl;

import com.mimenex.edge.app.node.dao.impl.NodeDaoImpl;
import com.mimenex.edge.app.office365.dao.IExchangeServerDao;
import com.mimenex.edge.app.office365.model.Office365ExchangeServer;

import java.util.List;

import javax.persistence.TypedQuery;

public class ExchangeServerDaoImpl extends NodeDaoImpl<Office365ExchangeServer> implements IExchangeServerDao {
    private String FIND_BY_IDS = "FROM Office365ExchangeServer o WHERE o.rhostid in :ids";
    private String FIND_BY_UUID = "FROM Office365ExchangeServer o WHERE o.connectionInfo.uuid =:uuid";

    @Override
    public List<Office365ExchangeServer> findByIds(List<Integer> ids)  {
        TypedQuery<Office365ExchangeServer> query = entityManager.createQuery(FIND_BY_IDS, clazz);
        // The whole list is bound to the IN clause as a single collection parameter.
        query.setParameter("ids", ids);
        return query.getResultList();
    }
    
    @Override
	public Office365ExchangeServer findByUuid(String uuid) {
    	TypedQuery<Office365ExchangeServer> query = entityManager.createQuery(FIND_BY_UUID, clazz);
		query.setParameter("uuid", uuid);
		// Returns the first match. get(0) throws IndexOutOfBoundsException when no server has this
		// UUID.
		return query.getResultList().get(0);
	}
}
