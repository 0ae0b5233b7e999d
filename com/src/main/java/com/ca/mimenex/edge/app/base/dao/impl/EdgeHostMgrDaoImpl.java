/*
 * Runs the node queries of IEdgeHostMgrDao as JPQL on the entityManager inherited from
 * BaseDaoImpl. The query methods add to the caller's list instead of replacing it. The list
 * queries and the visibility update run inside EntityManagerHelper.inTransaction, while the
 * instance-UUID lookup runs without one.
 */
package com.ca.mimenex.edge.app.base.dao.impl;

import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeHostMgrDao;
import com.mimenex.edge.app.base.dao.impl.BaseDaoImpl;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;

import java.util.List;

import javax.persistence.TypedQuery;

public class EdgeHostMgrDaoImpl extends BaseDaoImpl<EdgeHost> implements IEdgeHostMgrDao {

    /**
     * Both conditions must hold, so a node stored with a different visibility gives an empty
     * result rather than the node.
     */
    private static final String LIST_BY_ID = "SELECT h FROM EdgeHost h WHERE h.rhostid = :hostId AND h.isVisible = :isVisible";

    private static final String LIST_BY_CLOUD_TYPE = "SELECT h FROM EdgeHost h WHERE h.cloudType = :cloudType";

    private static final String SET_VISIBLE = "UPDATE EdgeHost h SET h.isVisible = :isVisible WHERE h.rhostid = :hostId";

    private static final String VM_BY_INSTANCE_UUID = "SELECT h.rhostid FROM EdgeHost h WHERE h.vmInstanceUuid = :uuid";

    @Override
    public void as_edge_host_list(int hostId, int isVisible, List<EdgeHost> hosts) {
        TypedQuery<EdgeHost> query = entityManager.createQuery(LIST_BY_ID, EdgeHost.class);
        query.setParameter("hostId", hostId);
        query.setParameter("isVisible", isVisible);
        // The query is built outside the transaction and executed inside it. Results are appended,
        // so any entries already in the list are kept.
        hosts.addAll(EntityManagerHelper.inTransaction(query::getResultList));
    }

    @Override
    public void as_edge_host_list_by_cloud_type(int cloudType, List<EdgeHost> hosts) {
        TypedQuery<EdgeHost> query = entityManager.createQuery(LIST_BY_CLOUD_TYPE, EdgeHost.class);
        query.setParameter("cloudType", cloudType);
        hosts.addAll(EntityManagerHelper.inTransaction(query::getResultList));
    }

    @Override
    public void as_edge_host_set_visible(int hostId, int isVisible) {
        // A bulk JPQL update writes the column directly and bypasses managed entities, so an
        // EdgeHost already loaded in the same persistence context keeps its old isVisible. An
        // unknown host id updates no rows and raises no error.
        EntityManagerHelper.inTransaction(() -> entityManager.createQuery(SET_VISIBLE)
                .setParameter("isVisible", isVisible).setParameter("hostId", hostId).executeUpdate());
    }

    @Override
    public void as_edge_host_vm_by_instanceUUID(String vmInstanceUuid, int[] hostIds) {
        List<Integer> ids = entityManager.createQuery(VM_BY_INSTANCE_UUID, Integer.class).setParameter("uuid", vmInstanceUuid).getResultList();
        // When there is no match, hostIds[0] keeps whatever the caller put there, so callers must
        // preset it (for example to 0) to detect "none". With several matches, the first in result
        // order wins.
        if (!ids.isEmpty()) {
            hostIds[0] = ids.get(0);
        }
    }
}
