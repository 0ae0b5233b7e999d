/*
 * Gives mailboxes data access through the base implementation, with no queries or behavior of its
 * own.
 */
package com.mimenex.edge.app.office365.dao.impl;

import com.mimenex.edge.app.base.dao.impl.BaseDaoImpl;
import com.mimenex.edge.app.office365.dao.IMailBoxDao;
import com.mimenex.edge.app.office365.model.Mailbox;

public class MailBoxDaoImpl extends BaseDaoImpl<Mailbox> implements IMailBoxDao {
    
}
