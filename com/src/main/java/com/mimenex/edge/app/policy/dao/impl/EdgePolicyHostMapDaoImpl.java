/*
 * Reads and writes policy-to-host mapping rows (PolicyHostMap), keyed by host id plus policy type,
 * through the inherited base DAO and its JPA entity manager. The single-row methods all follow one
 * path: they load the row with findById on that composite key, check the optional policy id and
 * node deploy type filters, change some fields, stamp lastupdate, and hand the entity back to the
 * base class. The bulk deletes and the list queries instead run the JPQL strings declared at the
 * top. Every method except the explicit addOrUpdate and the list queries fixes the policy type to
 * PLAN_POLICY_TYPE; the list queries do not filter on policy type at all.
 */
package com.mimenex.edge.app.policy.dao.impl;

import com.mimenex.edge.app.base.dao.impl.BaseDaoImpl;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePolicyHostMapDao;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeployStatus;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyHostMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyHostMapPK;
import com.ca.mimenex.edge.app.base.webservice.policymanagement.PolicyManagementServiceImpl;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;

public class EdgePolicyHostMapDaoImpl extends BaseDaoImpl<PolicyHostMap> implements IEdgePolicyHostMapDao {
    /**
     * The four delete strings differ only in which of host id, policy id and node deploy type they
     * match. The methods below always bind policytype to the plan policy type.
     */
    private static final String DELETE_HOSTMAP_BY_HOSTID_NODETYPE = "DELETE FROM PolicyHostMap WHERE hostid = :hostid AND policytype = :policytype AND policyid = :policyid AND nodeDeployType = :nodeDeployType";

    /**
     * Removes a row only when its node deploy type differs from the given one.
     */
    private static final String DELETE_HOSTMAP_BY_HOSTID_NOTNODETYPE = "DELETE FROM PolicyHostMap WHERE hostid = :hostid AND policytype = :policytype AND policyid = :policyid AND nodeDeployType != :nodeDeployType";

    private static final String DELETE_HOSTMAP_BY_HOSTID_POLICYID = "DELETE FROM PolicyHostMap WHERE hostid = :hostid AND policytype = :policytype AND policyid = :policyid";

    private static final String DELETE_HOSTMAP_BY_NODETYPE = "DELETE FROM PolicyHostMap WHERE policytype = :policytype AND policyid = :policyid AND nodeDeployType = :nodeDeployType";

    /**
     * The list queries have no policytype condition, so they return mappings of every policy type.
     */
    private static final String QUERY_ALL_BY_NODETYPE = "FROM PolicyHostMap t WHERE t.nodeDeployType = :nodeDeployType";

    private static final String QUERY_ALL_BY_POLICYID_NODETYPE = "FROM PolicyHostMap t WHERE t.policyid = :policyid AND t.nodeDeployType = :nodeDeployType";

    /**
     * The named parameter here is :policyId with a capital I, unlike the other strings, so
     * queryAllByPolicyId must bind that exact name.
     */
    private static final String QUERY_ALL_BY_POLICYID = "FROM PolicyHostMap t WHERE t.policyid = :policyId";

    @Override
    public void addOrUpdate(int hostId, int policyType, int policyId, int deployStatus, int deployFlags,
            int deployReason, int tryCount, int enableStatus, Date lastsuccdeploy, int nodeDeployType) {
        // policyId is not part of the key. An existing row for this host and type is therefore
        // overwritten with the new policyId rather than a second row being added.
        PolicyHostMapPK policyHostMapPK = new PolicyHostMapPK(hostId, policyType);
        boolean isUpdate = false;
        PolicyHostMap policyHostMap = findById(policyHostMapPK);
        // This lookup decides the write path: an existing row goes through the inherited
        // addOrUpdate(entity) overload and a new one through save.
        if (policyHostMap != null) {
            isUpdate = true;
        } else {
            policyHostMap = new PolicyHostMap();
        }
        policyHostMap.setHostid(hostId);
        policyHostMap.setPolicytype(policyType);
        policyHostMap.setPolicyid(policyId);
        policyHostMap.setDeploystatus(deployStatus);
        policyHostMap.setNodeDeployType(nodeDeployType);
        policyHostMap.setDeployflags(deployFlags);
        policyHostMap.setDeployreason(deployReason);
        policyHostMap.setEnablestatus(enableStatus);
        policyHostMap.setTrycount(tryCount);

        // A null date keeps the previous last-success time on update and leaves it unset on a new
        // row.
        if (lastsuccdeploy != null) {
            policyHostMap.setLastsuccdeploy(lastsuccdeploy);
        }
        // lastupdate is stamped with the current time whatever the arguments are.
        policyHostMap.setLastupdate(new Date());

        if (isUpdate)
            addOrUpdate(policyHostMap);
        else
            save(policyHostMap);
    }

    @Override
    public void updateFlagsReason(int hostId, int policyId, int deployNodeType, int flags, int deployReason) {
        // Only plan-type mappings are reached, because the key is built with PLAN_POLICY_TYPE.
        PolicyHostMapPK policyHostMapPK = new PolicyHostMapPK(hostId, PolicyManagementServiceImpl.PLAN_POLICY_TYPE);
        PolicyHostMap policyHostMap = findById(policyHostMapPK);
        if (policyHostMap == null)
            return;

        // -1 works as a wildcard. For example, hostId 5 with policyId -1 and deployNodeType 2
        // updates host 5's row only if its node deploy type is 2. Any mismatch returns without
        // writing and without signalling the caller.
        if ((policyId != -1) && (policyHostMap.getPolicyid() != policyId))
            return;

        if ((deployNodeType != -1) && (policyHostMap.getNodeDeployType() != deployNodeType))
            return;

        // Marks the row for redeploy: its status becomes ToBeDeployed, the flags are replaced, and
        // tryCount is reset to 0 so retries count from scratch.
        policyHostMap.setDeploystatus(PolicyDeployStatus.ToBeDeployed);
        policyHostMap.setDeployflags(flags);
        // A reason of 0 keeps the row's existing reason.
        if (deployReason != 0)
            policyHostMap.setDeployreason(deployReason);
        policyHostMap.setTrycount(0);
        policyHostMap.setLastupdate(new Date());

        addOrUpdate(policyHostMap);
    }

    @Override
    public void updateDeployStatus(int hostId, int policyId, int deployNodeType, int deployStatus) {
        // Uses the same lookup and -1 wildcard filters as updateFlagsReason, but only status and
        // lastupdate change; flags, reason and tryCount stay as they are.
        PolicyHostMapPK policyHostMapPK = new PolicyHostMapPK(hostId, PolicyManagementServiceImpl.PLAN_POLICY_TYPE);
        PolicyHostMap policyHostMap = findById(policyHostMapPK);
        if (policyHostMap == null)
            return;

        if ((policyId != -1) && (policyHostMap.getPolicyid() != policyId))
            return;

        if ((deployNodeType != -1) && (policyHostMap.getNodeDeployType() != deployNodeType))
            return;

        policyHostMap.setDeploystatus(deployStatus);
        policyHostMap.setLastupdate(new Date());

        addOrUpdate(policyHostMap);
    }

    @Override
    public void deleteByHostIdAndNodeType(int hostId, int policyId, int nodeDeployType) {
        // A JPQL bulk delete runs directly in the database and bypasses entities already loaded in
        // the persistence context. A PolicyHostMap fetched earlier in the same context may
        // therefore still appear present. The count of deleted rows is discarded.
        Query query = entityManager.createQuery(DELETE_HOSTMAP_BY_HOSTID_NODETYPE);
        query.setParameter("hostid", hostId);
        query.setParameter("policytype", PolicyManagementServiceImpl.PLAN_POLICY_TYPE);
        query.setParameter("policyid", policyId);
        query.setParameter("nodeDeployType", nodeDeployType);

        query.executeUpdate();
    }

    @Override
    public void deleteByHostIdAndNotNodeType(int hostId, int policyId, int nodeDeployType) {
        // Deletes this host's plan row for policyId only when its node deploy type is not the
        // given one.
        Query query = entityManager.createQuery(DELETE_HOSTMAP_BY_HOSTID_NOTNODETYPE);
        query.setParameter("hostid", hostId);
        query.setParameter("policytype", PolicyManagementServiceImpl.PLAN_POLICY_TYPE);
        query.setParameter("policyid", policyId);
        query.setParameter("nodeDeployType", nodeDeployType);

        query.executeUpdate();
    }

    @Override
    public void deleteByNodeType(int policyId, int nodeDeployType) {
        // There is no host condition, so this removes the plan rows for this policy and node
        // deploy type on every host.
        Query query = entityManager.createQuery(DELETE_HOSTMAP_BY_NODETYPE);
        query.setParameter("policytype", PolicyManagementServiceImpl.PLAN_POLICY_TYPE);
        query.setParameter("policyid", policyId);
        query.setParameter("nodeDeployType", nodeDeployType);

        query.executeUpdate();
    }

    @Override
    public void deleteByHostIdAndPolicyId(int hostId, int policyId) {
        Query query = entityManager.createQuery(DELETE_HOSTMAP_BY_HOSTID_POLICYID);
        query.setParameter("hostid", hostId);
        query.setParameter("policytype", PolicyManagementServiceImpl.PLAN_POLICY_TYPE);
        query.setParameter("policyid", policyId);

        query.executeUpdate();
    }

    @Override
    public PolicyHostMap queryByHostId(int hostId) {
        // The update methods above treat a null result from this same findById call as meaning no
        // row exists.
        PolicyHostMapPK policyHostMapPK = new PolicyHostMapPK(hostId, PolicyManagementServiceImpl.PLAN_POLICY_TYPE);

        return findById(policyHostMapPK);
    }

    @Override
    public List<PolicyHostMap> queryAllByNodeType(int nodeDeployType) {
        // Returns rows of every policy type that have this node deploy type.
        Query query = entityManager.createQuery(QUERY_ALL_BY_NODETYPE);
        query.setParameter("nodeDeployType", nodeDeployType);

        // make sure we do not read data from cache
        query.setHint("eclipselink.refresh", "True");

        return query.getResultList();
    }

    @Override
    public List<PolicyHostMap> queryAllByPolicyIdAndNodeType(int policyId, int nodeDeployType) {
        Query query = entityManager.createQuery(QUERY_ALL_BY_POLICYID_NODETYPE);
        query.setParameter("policyid", policyId);
        query.setParameter("nodeDeployType", nodeDeployType);

        // make sure we do not read data from cache
        query.setHint("eclipselink.refresh", "True");

        return query.getResultList();
    }

    @Override
    public List<PolicyHostMap> queryAllByPolicyId(int policyId) {
        Query query = entityManager.createQuery(QUERY_ALL_BY_POLICYID);
        query.setParameter("policyId", policyId);

        // make sure we do not read data from cache
        query.setHint("eclipselink.refresh", "True");

        return query.getResultList();
    }

    @Override
    public void updateEnableStatus(int hostId, int policyId, int enableStatus) {
        // Only policyId has a -1 wildcard here. The node deploy type is not checked, and deploy
        // status, flags and tryCount are left unchanged.
        PolicyHostMapPK policyHostMapPK = new PolicyHostMapPK(hostId, PolicyManagementServiceImpl.PLAN_POLICY_TYPE);
        PolicyHostMap policyHostMap = findById(policyHostMapPK);
        if (policyHostMap == null)
            return;

        if ((policyId != -1) && (policyHostMap.getPolicyid() != policyId))
            return;

        policyHostMap.setEnablestatus(enableStatus);
        policyHostMap.setLastupdate(new Date());

        addOrUpdate(policyHostMap);
    }


}
