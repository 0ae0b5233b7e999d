/*
 * Declares the two Office 365 operations callers can request with admin credentials: checking an
 * account and listing its mailboxes, each reporting failure as an EdgeServiceFault.
 */
package com.ca.mimenex.edge.app.base.webservice.node;

import com.ca.arcflash.webservice.data.backup.extend.Mailbox;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;

import java.util.List;

public interface IRemoteOffice365Service{
	//validate account
	boolean validateOffice365Node(String userName, String password) throws EdgeServiceFault;
	//get mail boxes
	List<Mailbox> getMailboxesFromOffice365ExchangeServer(String userName, String password) throws EdgeServiceFault;
}
