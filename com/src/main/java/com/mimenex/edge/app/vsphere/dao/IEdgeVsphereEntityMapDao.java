/*
 * Data-access contract for VsphereEntityMap records, which link an entity to a related entity
 * under a relation type. It offers an upsert from those three values, a lookup of the maps under a
 * container, a query by entity and type, and deletes by either end and type.
 */
package com.mimenex.edge.app.vsphere.dao;

import com.mimenex.edge.app.base.dao.IBaseDao;
import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityMap;

import java.util.List;
import java.util.Set;

public interface IEdgeVsphereEntityMapDao extends IBaseDao<VsphereEntityMap>{
    
    void addOrUpdate(int entityId, int relatedEntityId, int relationType);
    
    Set<VsphereEntityMap> queryAllChildByContainerId(int containerId);
    
    List<VsphereEntityMap> queryByEntityIdAndRelatedType(int entityId, int relationType);
    
    void deleteByEntityIdAndRelatedType(int entityId, int relationType);
    
    void deleteByRelatedEntityIdAndRelatedType(int relatedEntityId, int relationType);
}
