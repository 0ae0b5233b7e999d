package com.ca.mimenex.edge.app.base.dao.impl;

import com.ca.mimenex.edge.app.base.appdaos.IEdgeEsxDao;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.mimenex.edge.app.vsphere.dao.IEdgeVsphereEntityMapDao;
import com.mimenex.edge.app.vsphere.dao.impl.EdgeVsphereEntityMapDaoImpl;

public class EdgeEsxMgrDaoImpl implements IEdgeEsxDao {

    private IEdgeVsphereEntityMapDao entityMapDao = DaoFactory.getJPADao(EdgeVsphereEntityMapDaoImpl.class);

    @Override
    public void as_edge_vsphere_entity_map_update(int entityId, int relatedEntityId, int relationType) {
        EntityManagerHelper.inTransaction(() -> {
            entityMapDao.addOrUpdate(entityId, relatedEntityId, relationType);
            return null;
        });
    }

    @Override
    public void as_edge_vsphere_entity_map_delete(int entityId, int relationType) {
        EntityManagerHelper.inTransaction(() -> {
            entityMapDao.deleteByEntityIdAndRelatedType(entityId, relationType);
            return null;
        });
    }
}
