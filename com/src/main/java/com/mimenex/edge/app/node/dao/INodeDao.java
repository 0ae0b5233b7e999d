package com.mimenex.edge.app.node.dao;

import com.mimenex.edge.app.base.dao.IBaseDao;

import java.util.List;

public interface INodeDao<T> extends IBaseDao<T> {

    /**
     * The nodes of one host type with this hostname, bound to the gateway.
     */
    List<T> findByHostnameAndHostType(int gatewayId, String hostname, int hostType);
}
