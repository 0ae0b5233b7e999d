/*
 * Declares how CIFS share nodes are managed. Nodes are created, updated or removed, found by id,
 * by a list of ids or within one gateway by hostname, and searched by path one page at a time. A
 * page comes back as a DataPage that also carries the total count. Every operation reports failure
 * as EdgeServiceFault.
 */
package com.mimenex.edge.app.cifs;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.mimenex.edge.app.base.dao.support.DataPage;
import com.mimenex.edge.app.cifs.model.CIFSNode;

import java.util.List;

/**
 * CIFS shares managed as nodes, each bound to a gateway.
 */
public interface ICIFSService {

    CIFSNode addCIFSNode(CIFSNode node) throws EdgeServiceFault;

    CIFSNode updateCIFSNode(CIFSNode node) throws EdgeServiceFault;

    CIFSNode addOrUpdateCIFSNode(CIFSNode node) throws EdgeServiceFault;

    boolean removeCIFSNode(int id) throws EdgeServiceFault;

    boolean validateCIFSNode(CIFSNode cifsNode) throws EdgeServiceFault;

    boolean isCIFSNodeExists(int gatewayId, String hostname) throws EdgeServiceFault;

    List<CIFSNode> findCIFSNodes(int gatewayId, String hostname) throws EdgeServiceFault;

    CIFSNode findCIFSNode(int id) throws EdgeServiceFault;

    /** Nodes whose path contains the text; pageNo begins with 1. */
    DataPage<CIFSNode> pagingCIFSNodes(String path, int pageNo, int pageSize) throws EdgeServiceFault;

    List<CIFSNode> findAllCIFSNodes(int gatewayId) throws EdgeServiceFault;

    List<CIFSNode> findCIFSNodesbyIds(List<Integer> Ids) throws EdgeServiceFault;
}
