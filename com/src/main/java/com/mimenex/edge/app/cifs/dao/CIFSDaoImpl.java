/*
 * Runs JPQL queries for CIFS nodes through the entity manager of the inherited node DAO. It offers
 * a paged substring search on hostname, a lookup by gateway record id and a lookup by a list of
 * host ids.
 */
package com.mimenex.edge.app.cifs.dao;

import com.mimenex.edge.app.base.dao.support.DataPage;
import com.mimenex.edge.app.cifs.model.CIFSNode;
import com.mimenex.edge.app.node.dao.impl.NodeDaoImpl;

import java.util.List;

import javax.persistence.TypedQuery;

public class CIFSDaoImpl extends NodeDaoImpl<CIFSNode> implements ICIFSDao{

    private static final String FIND_BY_HOSTNAME = "FROM CIFSNode c WHERE c.rhostname like :hostname";
    private String FIND_BY_GATEWAY_ID = "FROM CIFSNode c WHERE c.gateway.id.recordId=:gatewayId";
    private String FIND_BY_IDs= "FROM CIFSNode c WHERE c.rhostid in :ids";
    
    @Override
    public DataPage<CIFSNode> findByHostname(String hostname, int start, int size) {
        TypedQuery<CIFSNode> query = entityManager.createQuery(FIND_BY_HOSTNAME, CIFSNode.class);
        query.setParameter("hostname", "%" + hostname + "%");
        // The total is counted by loading every match of the unpaged query, and then the same
        // query is narrowed to the requested window.
        int totalCount = query.getResultList().size();
        // The page number is one-based and is derived from the offset: start 20 with size 10 gives
        // page 3.
        return new DataPage<CIFSNode>(query.setFirstResult(start).setMaxResults(size).getResultList(), start / size + 1, size, totalCount);
    }
    
    @Override
    public List<CIFSNode> findByGatewayId(int gatewayId) {
        TypedQuery<CIFSNode> query = entityManager.createQuery(FIND_BY_GATEWAY_ID, clazz);
        query.setParameter("gatewayId", gatewayId);
        return query.getResultList();
    }

	@Override
	public List<CIFSNode> findByIds(List<Integer> Ids) {
		TypedQuery<CIFSNode> query = entityManager.createQuery(FIND_BY_IDs, clazz);
        query.setParameter("ids", Ids);
        return query.getResultList();
	}

}
