/*
 * Declares the mailbox data access type, which uses only the inherited base operations.
 */
package com.mimenex.edge.app.office365.dao;

import com.mimenex.edge.app.base.dao.IBaseDao;
import com.mimenex.edge.app.office365.model.Mailbox;

public interface IMailBoxDao extends IBaseDao<Mailbox> {

}
