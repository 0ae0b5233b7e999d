/*
 * Data-access contract for VsphereEntityHostMap records that turns a host id into an entity id and
 * back.
 */
package com.mimenex.edge.app.vsphere.dao;

import com.mimenex.edge.app.base.dao.IBaseDao;
import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityHostMap;

public interface IEdgeVsphereEntityHostMapDao extends IBaseDao<VsphereEntityHostMap>{
    public int queryEntityIdByHostID(int hostId);

    public int queryHostIdByEntityId(int entityId);
}
