/*
 * Data-access contract for EdgeEsx records that adds a lookup of an entity together with its
 * parents.
 */
package com.mimenex.edge.app.vsphere.dao;

import com.mimenex.edge.app.base.dao.IBaseDao;
import com.ca.mimenex.edge.app.base.appdaos.EdgeEsx;

import java.util.List;

public interface IEdgeEsxJpaDao extends IBaseDao<EdgeEsx>{
    
    List<EdgeEsx> queryAllParentByEntityId(int entityId);

}
