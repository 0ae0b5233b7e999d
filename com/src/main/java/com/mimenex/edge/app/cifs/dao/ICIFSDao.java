/*
 * Declares the CIFS queries added to the generic node DAO: a paged hostname search, all nodes of
 * one gateway, and nodes by host id.
 */
package com.mimenex.edge.app.cifs.dao;

import com.mimenex.edge.app.base.dao.support.DataPage;
import com.mimenex.edge.app.cifs.model.CIFSNode;
import com.mimenex.edge.app.node.dao.INodeDao;

import java.util.List;

public interface ICIFSDao extends INodeDao<CIFSNode>{

    public DataPage<CIFSNode> findByHostname(String hostname, int start, int size);

    public List<CIFSNode> findByGatewayId(int gatewayId);
    
    public List<CIFSNode> findByIds(List<Integer> Ids);

}
