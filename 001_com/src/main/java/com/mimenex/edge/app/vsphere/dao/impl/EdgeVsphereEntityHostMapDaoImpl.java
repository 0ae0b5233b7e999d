package com.mimenex.edge.app.vsphere.dao.impl;

import com.mimenex.edge.app.base.dao.impl.BaseDaoImpl;
import com.mimenex.edge.app.vsphere.dao.IEdgeVsphereEntityHostMapDao;
import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityHostMap;

import javax.persistence.Query;

public class EdgeVsphereEntityHostMapDaoImpl extends BaseDaoImpl<VsphereEntityHostMap> implements IEdgeVsphereEntityHostMapDao{
    private static final String QUERY_HOSTID_BY_ENTITYID = "FROM VsphereEntityHostMap t WHERE t.entityId = :entityId";

    @Override
    public int queryEntityIdByHostID(int hostId) {
        // The map is looked up by its id, here the host id.
        VsphereEntityHostMap hostMap = findById(hostId);
        if(hostMap != null){
            return hostMap.getEntityId();
        }
        return 0;
    }

    @Override
    public int queryHostIdByEntityId(int entityId) {
        // getSingleResult requires exactly one row for the entity id. JPA throws if there is none
        // or more than one.
        Query query = entityManager.createQuery(QUERY_HOSTID_BY_ENTITYID);
        query.setParameter("entityId", entityId);
        VsphereEntityHostMap map = (VsphereEntityHostMap)query.getSingleResult();
        if(map != null){
            return map.getHostId();
        }
        return 0;
    }

}
