/*
 * Declares lookups for Office 365 Exchange server nodes by a list of host ids or by connection
 * UUID.
 */
package com.mimenex.edge.app.office365.dao;

import com.mimenex.edge.app.node.dao.INodeDao;
import com.mimenex.edge.app.office365.model.Office365ExchangeServer;

import java.util.List;

public interface IExchangeServerDao extends INodeDao<Office365ExchangeServer> {
    public List<Office365ExchangeServer> findByIds(List<Integer> ids);
	public Office365ExchangeServer findByUuid(String uuid);
}
