package com.ca.mimenex.edge.app.base.webservice.node.handler;

import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeHostMgrDao;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;

import org.apache.log4j.Logger;

/**
 * One step of deleting a node; a step refuses the deletion by throwing.
 */
public abstract class DeleteNodeHandler {

    protected Logger logger = Logger.getLogger(getClass());

    protected IEdgeHostMgrDao hostMgrDao = DaoFactory.getDao(IEdgeHostMgrDao.class);

    public abstract void handle(EdgeHost edgeHost) throws EdgeServiceFault;
}
