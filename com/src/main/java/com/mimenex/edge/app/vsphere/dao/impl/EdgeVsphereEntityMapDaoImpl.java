/*
 * Persists and queries VsphereEntityMap rows through the inherited entity manager and BaseDaoImpl
 * helpers. The parent and child links between maps drive a depth-first gathering of every map
 * under a container. That walk is seeded either from the container's own immediate map or from
 * maps whose related entity is the container. Reads by one end and type carry a refresh hint, and
 * deletes run as bulk JPQL statements.
 */
package com.mimenex.edge.app.vsphere.dao.impl;

import com.mimenex.edge.app.base.dao.impl.BaseDaoImpl;
import com.mimenex.edge.app.vsphere.dao.IEdgeVsphereEntityMapDao;
import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityMap;
import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityMapPK;
import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityRelationType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.persistence.Query;

public class EdgeVsphereEntityMapDaoImpl extends BaseDaoImpl<VsphereEntityMap> implements IEdgeVsphereEntityMapDao {
    /**
     * Each query filters on one end of the link plus the relation type, and the two deletes mirror
     * them for removal.
     */
    private static final String QUERY_BY_RELATEDID_RELATEDTYPE = "FROM VsphereEntityMap t WHERE t.relatedEntityId = :relatedEntityId AND t.relationType = :relationType";
    private static final String QUERY_BY_ENETITYID_RELATEDTYPE = "FROM VsphereEntityMap t WHERE t.entityId = :entityId AND t.relationType = :relationType";
    private static final String DELETE_BY_ENTITYID_RELATEDTYPE = "DELETE FROM VsphereEntityMap t WHERE t.entityId = :entityId AND t.relationType = :relationType";
    private static final String DELETE_BY_RELATEDENTITYID_RELATEDTYPE = "DELETE FROM VsphereEntityMap t WHERE t.relatedEntityId = :relatedEntityId AND t.relationType = :relationType";

    @Override
    public void addOrUpdate(int entityId, int relatedEntityId, int relationType) {
        VsphereEntityMap entityMap = new VsphereEntityMap();
        entityMap.setEntityId(entityId);
        entityMap.setRelatedEntityId(relatedEntityId);
        entityMap.setRelationType(relationType);
        // Passes a new, unmanaged instance to the inherited single-argument addOrUpdate, so the
        // choice between insert and update is made there from these three fields.
        addOrUpdate(entityMap);
    }

    @Override
    public Set<VsphereEntityMap> queryAllChildByContainerId(int containerId) {
        // The container's own map is looked up by a key built from its id and the immediate
        // relation ordinal.
        VsphereEntityMapPK pk = new VsphereEntityMapPK(containerId, VsphereEntityRelationType.immediate.ordinal());
        VsphereEntityMap containerMap = findById(pk);
        Set<VsphereEntityMap> outputSet = new HashSet<VsphereEntityMap>();
        Stack<VsphereEntityMap> sk = new Stack<VsphereEntityMap>();
        if (containerMap != null) {
            sk.push(containerMap);
        } else {
            List<VsphereEntityMap> entityMapList = queryByRelatedIdAndRelatedType(containerId,
                    VsphereEntityRelationType.immediate.ordinal());
            if (entityMapList != null) {
                sk.addAll(entityMapList);
                outputSet.addAll(entityMapList);
            }
        }

        // Depth-first walk with an explicit stack. The container's own map is not added to the result;
        // the starting maps of the else branch are its direct children and are.
        while (!sk.isEmpty()) {
            VsphereEntityMap currentEntityMap = sk.pop();
            if (currentEntityMap.getChildren() != null) {
                for (VsphereEntityMap childEnityMap : currentEntityMap.getChildren()) {
                    // A HashSet keeps one copy of a map reached along several paths, as judged by
                    // VsphereEntityMap's equals and hashCode.
                    outputSet.add(childEnityMap);
                    sk.push(childEnityMap);
                }
            }
        }

        return outputSet;
    }

    /**
     * Used only by queryAllChildByContainerId; returns the maps pointing at relatedEntityId with
     * the given type, and an empty list when there are none.
     */
    private List<VsphereEntityMap> queryByRelatedIdAndRelatedType(int relatedEntityId, int relationType) {
        Query query = entityManager.createQuery(QUERY_BY_RELATEDID_RELATEDTYPE);
        query.setParameter("relatedEntityId", relatedEntityId);
        query.setParameter("relationType", relationType);
        // reload results from the database instead of the cache
        query.setHint("eclipselink.refresh", "True");
        return query.getResultList();
    }

    @Override
    public List<VsphereEntityMap> queryByEntityIdAndRelatedType(int entityId, int relationType) {
        Query query = entityManager.createQuery(QUERY_BY_ENETITYID_RELATEDTYPE);
        query.setParameter("entityId", entityId);
        query.setParameter("relationType", relationType);
        // reload results from the database instead of the cache
        query.setHint("eclipselink.refresh", "True");
        return query.getResultList();
    }

    @Override
    public void deleteByEntityIdAndRelatedType(int entityId, int relationType) {
        Query query = entityManager.createQuery(DELETE_BY_ENTITYID_RELATEDTYPE);
        query.setParameter("entityId", entityId);
        query.setParameter("relationType", relationType);
        // Bulk JPQL delete: it runs directly against the database and needs an active transaction.
        // VsphereEntityMap objects already loaded in the persistence context are left unchanged,
        // so a later read without refresh may still return them.
        query.executeUpdate();
    }

    @Override
    public void deleteByRelatedEntityIdAndRelatedType(int relatedEntityId, int relationType) {
        Query query = entityManager.createQuery(DELETE_BY_RELATEDENTITYID_RELATEDTYPE);
        query.setParameter("relatedEntityId", relatedEntityId);
        query.setParameter("relationType", relationType);
        // Same bulk-delete behaviour, matching on the related end of the link instead of the
        // entity end.
        query.executeUpdate();
    }
}
