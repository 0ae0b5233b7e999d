/*
 * Finds the node that a VM instance uuid belongs to, using native SQL on the calling thread's
 * EntityManager, and returns the host id through the first slot of the caller's array.
 */
package com.ca.mimenex.edge.app.base.dao.impl;

import com.ca.mimenex.edge.app.base.appdaos.IEdgeHyperVDao;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;

import java.util.List;

/**
 * IEdgeHyperVDao over as_edge_hyperv_host_map in the thread's EntityManager.
 */
public class EdgeHyperVDaoImpl implements IEdgeHyperVDao {

    /**
     * A hypervId of 0 makes the second test true for every row; any other value keeps only the
     * rows with that hypervId.
     */
    private static final String HOST_BY_INSTANCE_UUID = "SELECT hostId FROM as_edge_hyperv_host_map"
            + " WHERE vmInstanceUuid = ?1 AND (?2 = 0 OR hypervId = ?2)";

    @Override
    public void as_edge_hyperv_host_map_isExistByVMInstanceUuid(int hypervId, String vmInstanceUuid, int[] hostId) {
        List<?> ids = EntityManagerHelper.getEntityManager().createNativeQuery(HOST_BY_INSTANCE_UUID)
                .setParameter(1, vmInstanceUuid).setParameter(2, hypervId).getResultList();
        // Writes 0 when no row matches; when several rows match, only the first one returned is
        // used.
        hostId[0] = ids.isEmpty() ? 0 : ((Number) ids.get(0)).intValue();
    }
}
