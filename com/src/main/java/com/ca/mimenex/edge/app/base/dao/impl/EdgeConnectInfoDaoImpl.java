/*
 * Finds a plan's vSphere proxy in four steps. It loads the plan, reads the proxy host id from the
 * plan's vSphere backup configuration, loads that node, and adds the node's connection info to the
 * caller's list with the node's host name copied in. Every lookup uses the thread's EntityManager
 * and opens no transaction of its own.
 */
package com.ca.mimenex.edge.app.base.dao.impl;

import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;
import com.ca.mimenex.edge.app.base.appdaos.EdgeConnectInfo;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeConnectInfoDao;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;

import java.util.List;

import javax.persistence.EntityManager;

/**
 * IEdgeConnectInfoDao over the console's tables in the thread's EntityManager.
 */
public class EdgeConnectInfoDaoImpl implements IEdgeConnectInfoDao {

    /** Nothing is added when the plan, its vSphere proxy or the proxy's connection info is missing. */
    @Override
    public void as_edge_proxy_by_policyid(int policyId, List<EdgeConnectInfo> proxies) {
        EntityManager em = EntityManagerHelper.getEntityManager();
        UnifiedPolicy plan = em.find(UnifiedPolicy.class, policyId);
        VSphereBackupConfiguration config = plan == null ? null : plan.getVSphereBackupConfiguration();
        if (config == null || config.getvSphereProxy() == null) {
            return;
        }
        // The proxy is looked up by the host id stored in the configuration; a node that is
        // missing, or that has no connection info, adds nothing.
        EdgeHost proxy = em.find(EdgeHost.class, config.getvSphereProxy().getVSphereProxyHostID());
        if (proxy != null && proxy.getConnectionInfo() != null) {
            // Copying the name gives callers the proxy's host name on the same object they read
            // the account and port from.
            proxy.getConnectionInfo().setRhostname(proxy.getRhostname());
            proxies.add(proxy.getConnectionInfo());
        }
    }
}
