package com.ca.mimenex.edge.app.base.appdaos;

import java.util.List;

/**
 * Procedure-style lookups of how the console reaches its nodes; the results are added to the list.
 */
public interface IEdgeConnectInfoDao {

    /** The connection info of the plan's vSphere proxy, with the proxy's host name. */
    void as_edge_proxy_by_policyid(int policyId, List<EdgeConnectInfo> proxies);
}
