/*
 * Deletes a plan, or changes its status, with bulk JPQL statements on the calling thread's
 * EntityManager. Under JPA, executeUpdate needs the caller to already have a transaction open.
 */
package com.ca.mimenex.edge.app.base.dao.impl;

import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyDao;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.PlanStatus;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;

import javax.persistence.Query;

/**
 * IEdgePolicyDao over as_edge_policy in the thread's EntityManager.
 */
public class EdgePolicyDao implements IEdgePolicyDao {

    @Override
    public void as_edge_policy_remove(int policyId) {
        // A bulk delete runs straight against the database and skips the persistence context, so
        // UnifiedPolicy entities already loaded there keep their old state.
        Query query = EntityManagerHelper.getEntityManager().createQuery("DELETE FROM UnifiedPolicy t WHERE t.id = :policyId");
        query.setParameter("policyId", policyId);
        query.executeUpdate();
    }

    @Override
    public void as_edge_policy_updateStatus(int policyId, PlanStatus status) {
        Query query = EntityManagerHelper.getEntityManager().createQuery("UPDATE UnifiedPolicy t SET t.status = :status WHERE t.id = :policyId");
        query.setParameter("status", status);
        query.setParameter("policyId", policyId);
        query.executeUpdate();
    }
}
