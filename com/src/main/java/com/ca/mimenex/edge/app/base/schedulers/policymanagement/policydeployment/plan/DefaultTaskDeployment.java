/*
 * Handles a node once its plan is removed, through one host DAO. unRegisterNode looks up the
 * task's host and marks its connection info unmanaged. removeNode deletes the host row by the
 * task's host id. The two plan-save hooks are unsupported and always throw.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyUnDeploymentTask;
import com.ca.mimenex.edge.app.base.webservice.contract.node.NodeManagedStatus;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.mimenex.edge.app.node.dao.IEdgeHostDao;
import com.mimenex.edge.app.node.dao.impl.EdgeHostDaoImpl;

import org.apache.log4j.Logger;

/**
 * What every plan does with its nodes after removal: the node is no longer managed, then it is
 * deleted. Writes join the caller's transaction.
 */
public class DefaultTaskDeployment implements ITaskPostSavePolicy, ITaskPostDeployment {
    private static final Logger logger = Logger.getLogger(DefaultTaskDeployment.class);

    /**
     * Protected so a subclass can supply another host DAO; both node methods look the host up by
     * the task's host id through it.
     */
    protected IEdgeHostDao hostDao = DaoFactory.getJPADao(EdgeHostDaoImpl.class);

    @Override
    public int savePolicyNodeAssignStatus(UnifiedPolicy policy) {
        // Throws for every plan, so a caller that saves plans through this default gets an
        // UnsupportedOperationException instead of a count.
        throw new UnsupportedOperationException("saving plans is not part of the console yet");
    }

    @Override
    public boolean updatePolicyNodeAssignStatus(UnifiedPolicy oldPolicy, UnifiedPolicy newPolicy, boolean isRedeploy) {
        // Likewise throws for every plan, whatever the redeploy flag.
        throw new UnsupportedOperationException("saving plans is not part of the console yet");
    }

    @Override
    public void unRegisterNode(PolicyUnDeploymentTask task) {
        // A host id with no row, or a row without connection info, leaves nothing to change and
        // writes no log line.
        EdgeHost node = hostDao.findById(task.getHostId());
        if (node != null && node.getConnectionInfo() != null) {
            // a managed entity: the change is written when the transaction commits
            node.getConnectionInfo().setManaged(NodeManagedStatus.Unmanaged.ordinal());
            logger.info("unregistered node " + task.getHostId());
        }
    }

    @Override
    public void removeNode(PolicyUnDeploymentTask task) {
        // Runs no existence check and writes its log line even when no host had that id.
        hostDao.deleteById(task.getHostId());
        logger.info("removed node " + task.getHostId());
    }
}
