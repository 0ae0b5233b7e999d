/*
 * Translates between host ids and entity ids over VsphereEntityHostMap rows. Host to entity goes
 * through a primary-key lookup, and entity to host goes through a JPQL query on entityId. Both
 * directions return 0 when no usable row exists.
 */
package com.mimenex.edge.app.vsphere.dao.impl;

import com.mimenex.edge.app.base.dao.impl.BaseDaoImpl;
import com.mimenex.edge.app.vsphere.dao.IEdgeVsphereEntityHostMapDao;
import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityHostMap;

import java.util.List;

import javax.persistence.Query;

public class EdgeVsphereEntityHostMapDaoImpl extends BaseDaoImpl<VsphereEntityHostMap> implements IEdgeVsphereEntityHostMapDao{
    /**
     * Selects whole map rows filtered by entityId; the host id is read from the matching row
     * afterwards.
     */
    private static final String QUERY_HOSTID_BY_ENTITYID = "FROM VsphereEntityHostMap t WHERE t.entityId = :entityId";

    @Override
    public int queryEntityIdByHostID(int hostId) {
        // The host id serves as the primary key of the map row; an unknown id yields 0.
        VsphereEntityHostMap hostMap = findById(hostId);
        if(hostMap != null){
            return hostMap.getEntityId();
        }
        return 0;
    }

    @Override
    public int queryHostIdByEntityId(int entityId) {
        // Only an entity with exactly one host map has a host; none or more than one gives 0.
        Query query = entityManager.createQuery(QUERY_HOSTID_BY_ENTITYID);
        query.setParameter("entityId", entityId);
        List<?> maps = query.getResultList();
        VsphereEntityHostMap map = maps.size() == 1 ? (VsphereEntityHostMap)maps.get(0) : null;
        if(map != null){
            return map.getHostId();
        }
        return 0;
    }

}
