/*
 * Manages Office 365 Exchange server nodes and their mailboxes. It checks credentials against a
 * remote service reached through a gateway, stores the server row with encrypted connection info,
 * binds the row to that gateway and keeps the stored mailbox rows in step with the remote list.
 * Each writing method opens a transaction through EntityManagerHelper, commits on success, rolls
 * back on an exception and closes the entity manager in finally. Lookups go through the private
 * three-argument finder. It returns either the managed entity, for edits that must be persisted,
 * or a detached copy built by constructReturnNode with password and uuid decrypted. The public
 * read and write methods return such copies rather than the stored entity.
 */
package com.mimenex.edge.app.office365.webservice.impl;

import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.mimenex.edge.app.office365.dao.IExchangeServerDao;
import com.mimenex.edge.app.office365.dao.IMailBoxDao;
import com.mimenex.edge.app.office365.dao.impl.ExchangeServerDaoImpl;
import com.mimenex.edge.app.office365.dao.impl.MailBoxDaoImpl;
import com.mimenex.edge.app.office365.model.Office365ExchangeServer;
import com.mimenex.edge.app.office365.webservice.IOffice365Service;
import com.ca.mimenex.edge.app.base.webservice.contract.common.StringUtil;
import com.ca.arcflash.webservice.data.backup.extend.Mailbox;
import com.ca.mimenex.edge.app.base.appdaos.EdgeConnectInfo;
import com.ca.mimenex.edge.app.base.common.EdgeCommonUtil;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFaultBean;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;
import com.ca.mimenex.edge.app.base.webservice.contract.node.DiscoveryApplication;
import com.ca.mimenex.edge.app.base.webservice.contract.node.HostType;
import com.ca.mimenex.edge.app.base.webservice.contract.node.NodeManagedStatus;
import com.ca.mimenex.edge.app.base.webservice.contract.node.ProtectionType;
import com.ca.mimenex.edge.app.base.webservice.gateway.EntityType;
import com.ca.mimenex.edge.app.base.webservice.gateway.IEdgeGatewayLocalService;
import com.ca.mimenex.edge.app.base.webservice.node.IRemoteOffice365Service;
import com.ca.mimenex.edge.app.base.webservice.node.IRemoteOffice365ServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

public class Office365ServiceImpl implements IOffice365Service {

    private static Logger logger = Logger.getLogger(Office365ServiceImpl.class);

    /**
     * The DAOs and the gateway service are fetched once, when the instance is built, and are
     * shared by every call on it.
     */
    private IExchangeServerDao exchangeServerDao = DaoFactory.getJPADao(ExchangeServerDaoImpl.class);
    private IMailBoxDao mailBoxDao = DaoFactory.getJPADao(MailBoxDaoImpl.class);

    private IEdgeGatewayLocalService gatewayService = EdgeFactory.getBean(IEdgeGatewayLocalService.class);

    @Override
    public Office365ExchangeServer addOffice365ExchangeServer(Office365ExchangeServer exchangeServer) throws EdgeServiceFault {
        // Validation runs before the try block, so argument errors and a failed remote credential
        // check reach the caller as thrown, not as the add-fail fault.
        checkExchangeServer(exchangeServer);

        // The duplicate check is per gateway: the same hostname under another gateway id does not
        // count as existing.
        if (this.isOffice365ExchangeServerExists(exchangeServer.getGatewayId(), exchangeServer.getRhostname())) {
            //If exchange server exists, warning
            throw new EdgeServiceFault(new EdgeServiceFaultBean(EdgeServiceErrorCode.OFFICE365_EXCHANGE_SERVER_EXIST));
        }

        logger.info("Prepare to add exchange server, the hostname is " + exchangeServer.getRhostname() + " the username is "
            + exchangeServer.getUsername());
        try {
            EntityManagerHelper.beginTransaction();
            //1. save exchange server info to DB
            Office365ExchangeServer server = new Office365ExchangeServer();
            server.setRhostname(exchangeServer.getRhostname());
            server.setLastupdated(new Date());
            // Host type, visibility, protection bitmap and app status are fixed values for every
            // server added here; constructReturnNode sets the first three again on the copy it
            // returns.
            server.setRhostType(HostType.EDGE_NODE_OFFICE365_EXCHANGE_SERVER.getValue());
            server.setIsVisible(1);
            server.setProtectionTypeBitmap(ProtectionType.WIN_D2D.getValue());
            server.setAppStatus(DiscoveryApplication.EDGE_DISCOVERY_NODE_APPLICATION_EXCH_ONLINE.getValue());
            exchangeServerDao.save(server);

            EntityManagerHelper.getEntityManager().flush();//flush so the saved server gets its host id
            
            // Connection info can only be built after the flush, because it needs the generated
            // host id; the password is stored encrypted and the node is marked managed.
            EdgeConnectInfo connectionInfo = new EdgeConnectInfo();
            connectionInfo.setHostid(server.getRhostid());
            connectionInfo.setUsername(exchangeServer.getUsername());
            connectionInfo.setPassword(DaoFactory.getEncrypt().encryptString(exchangeServer.getPassword()));
            connectionInfo.setManaged(NodeManagedStatus.Managed.ordinal());

            GatewayEntity gatewayEntity = gatewayService.getGatewayById(new GatewayId(exchangeServer.getGatewayId()));
          // The node uuid is derived from the hostname joined with the gateway's uuid, so one
          // hostname gets a different uuid on each gateway; a null result aborts the whole add
          // through the catch below.
          String uuid = EdgeCommonUtil.generateGuid(exchangeServer.getRhostname() + gatewayEntity.getUuid());
          if (uuid == null) {
            throw new Exception("Generate node uuid failed.");
          }
            connectionInfo.setUuid(DaoFactory.getEncrypt().encryptString(uuid));
            server.setConnectionInfo(connectionInfo);

            // This second write persists the attached connection info on top of the row that was
            // already flushed.
            exchangeServerDao.addOrUpdate(server);
            logger.info("Save exchange server successfully, and the host id is " + server.getRhostid() + ", next, bind gateway info");
            //2. bind exchange server to gateway
            gatewayService.bindEntity(new GatewayId(exchangeServer.getGatewayId()), server.getRhostid(), EntityType.Node);
            logger.info("Finished bind gateway info");
            // Commit comes after binding, so a failed bind also rolls back the server row.
            EntityManagerHelper.commitTransaction();

            // The caller gets a detached copy with the password and uuid decrypted, and the
            // gateway id is taken from the request rather than from the stored row.
            return constructReturnNode(exchangeServer.getGatewayId(), server);
        } catch (Exception e) {
            // Any failure, including a missing gateway or a bind error, is logged, rolled back and
            // reported only as the add-fail fault.
            logger.error(e.getMessage(), e);
            EntityManagerHelper.rollbackTransaction();
            throw new EdgeServiceFault(new EdgeServiceFaultBean(EdgeServiceErrorCode.OFFICE365_EXCHANGE_ADD_FAIL));
        } finally {
            EntityManagerHelper.closeEntityManager();
        }
    }

    @Override
    public Office365ExchangeServer updateOffice365ExchangeServer(Office365ExchangeServer exchangeServer) throws EdgeServiceFault {
        // Input and credentials are validated remotely before the transaction opens, as in the add
        // path.
        checkExchangeServer(exchangeServer);

        try {
            EntityManagerHelper.beginTransaction();
            // Lookup is by host id first; if no row has that id, it falls back to gateway plus
            // hostname and takes the managed entity, so the edits below are persisted.
            Office365ExchangeServer server = exchangeServerDao.findById(exchangeServer.getRhostid());
            if(server == null) {
                server = findOffice365ExchangeServer(exchangeServer.getGatewayId(), exchangeServer.getRhostname(), false);
            }

            // If neither lookup finds a row, server is null here; the resulting exception lands in
            // the catch and is reported as the update-fail fault.
            server.setLastupdated(new Date());

            // Only the password and host id of the existing connection info change; username and
            // uuid stay as stored.
            EdgeConnectInfo connectionInfo = server.getConnectionInfo();
            connectionInfo.setHostid(server.getRhostid());
            connectionInfo.setPassword(DaoFactory.getEncrypt().encryptString(exchangeServer.getPassword()));

            exchangeServerDao.addOrUpdate(server);

            logger.info("Update exchange server successfully, and the host id is " + server.getRhostid());
            EntityManagerHelper.commitTransaction();

            return constructReturnNode(exchangeServer.getGatewayId(), server);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            EntityManagerHelper.rollbackTransaction();
            throw new EdgeServiceFault(new EdgeServiceFaultBean(EdgeServiceErrorCode.OFFICE365_EXCHANGE_UPDATE_FAIL));
        } finally {
            EntityManagerHelper.closeEntityManager();
        }
    }

    @Override
    public List<Office365ExchangeServer> updateOffice365ExchangeServerWithMailBox(List<Office365ExchangeServer> exchangeServeres) throws EdgeServiceFault {
        List<Office365ExchangeServer> result = new ArrayList<Office365ExchangeServer>();
        try {

            EntityManagerHelper.beginTransaction();
            for (Office365ExchangeServer exchangeServer : exchangeServeres) {
                // Unlike the single update, validation sits inside the try here, so argument
                // errors and failed credential checks also become the update-fail fault.
                checkExchangeServer(exchangeServer);

                Office365ExchangeServer server = exchangeServerDao.findById(exchangeServer.getRhostid());
                if (server == null) {
                    server = findOffice365ExchangeServer(exchangeServer.getGatewayId(), exchangeServer.getRhostname(), false);
                }

                // Mailboxes are replaced before the connection info is touched: bindMailboxInfo
                // clears the stored set and refills it from the request entry.
                server.setLastupdated(new Date());

                //update mail boxes info
                bindMailboxInfo(exchangeServer, server);

                EdgeConnectInfo connectionInfo = server.getConnectionInfo();
                connectionInfo.setHostid(server.getRhostid());
                connectionInfo.setPassword(DaoFactory.getEncrypt().encryptString(exchangeServer.getPassword()));

                exchangeServerDao.addOrUpdate(server);

                logger.info("Update exchange server successfully, and the host id is " + server.getRhostid());
                // Each returned copy carries the mailbox set as it stands after the replacement.
                result.add(constructReturnNode(exchangeServer.getGatewayId(), server));
            }
            EntityManagerHelper.commitTransaction();
            return result;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            EntityManagerHelper.rollbackTransaction();
            throw new EdgeServiceFault(new EdgeServiceFaultBean(EdgeServiceErrorCode.OFFICE365_EXCHANGE_UPDATE_FAIL));
        } finally {
            EntityManagerHelper.closeEntityManager();
        }
    }

    @Override
    public Office365ExchangeServer addOrUpdateOffice365ExchangeServer(Office365ExchangeServer exchangeServer) throws EdgeServiceFault {
        // Only the hostname is checked here; the full checks run inside whichever of add or update
        // is chosen below.
        if(StringUtil.isEmptyOrNull(exchangeServer.getRhostname())) {
            throw new IllegalArgumentException("exchangeServer's hostname must not be null");
        }

        Office365ExchangeServer returnServer = null;
        try {
            // The outer transaction wraps the add or update call, which itself begins, commits and
            // closes through the same helper before control returns here.
            EntityManagerHelper.beginTransaction();
            if (isOffice365ExchangeServerExists(exchangeServer.getGatewayId(), exchangeServer.getRhostname())) {
                logger.info("server exists, do update operation for " + exchangeServer.getRhostname());
                returnServer = this.updateOffice365ExchangeServer(exchangeServer);
            } else {
                logger.info("server doesn't exists, do insert operation for " + exchangeServer.getRhostname());
                returnServer = this.addOffice365ExchangeServer(exchangeServer);
            }
            EntityManagerHelper.commitTransaction();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            EntityManagerHelper.rollbackTransaction();
            throw new EdgeServiceFault(new EdgeServiceFaultBean(EdgeServiceErrorCode.OFFICE365_EXCHANGE_ADD_OR_UPDATE_FAIL));
        } finally {
            EntityManagerHelper.closeEntityManager();
        }

        return returnServer;
    }

    @Override
    public boolean removeOffice365ExchangeServer(int id) throws EdgeServiceFault {
        logger.info("Pre-delete office365 exchange server which id is " + id);

        // Ids of zero or below are rejected before any transaction starts.
        if(id <= 0) {
            throw new IllegalArgumentException("invalid id parameter: " + id);
        }

        boolean result = false;
        try {
            EntityManagerHelper.beginTransaction();
            exchangeServerDao.deleteById(id);
            // Success is judged by reading the row back after the commit: the result is true only
            // when findById then returns null.
            EntityManagerHelper.commitTransaction();

            //Check result
            result = exchangeServerDao.findById(id) == null;
        } catch (Exception e) {
            // Errors are logged and swallowed, so the method returns false instead of throwing.
            logger.error(e.getMessage(), e);
            EntityManagerHelper.rollbackTransaction();
        } finally {
            EntityManagerHelper.closeEntityManager();
        }

        return result;
    }

    @Override
    public boolean validateOffice365ExchangeServer(Office365ExchangeServer exchangeServer) throws EdgeServiceFault {
        // A remote service is created on each call for the request's gateway, and it receives the
        // password as given in the request, not in encrypted form.
        IRemoteOffice365ServiceFactory serviceFactory = EdgeFactory.getBean(IRemoteOffice365ServiceFactory.class);
        IRemoteOffice365Service remoteService = serviceFactory.createRemoteOffice365Service(new GatewayId(exchangeServer.getGatewayId()));
        return remoteService.validateOffice365Node(exchangeServer.getUsername(), exchangeServer.getPassword());
    }

    @Override
    public boolean isOffice365ExchangeServerExists(int gatewayId, String hostname) throws EdgeServiceFault {
        Office365ExchangeServer server = findOffice365ExchangeServer(gatewayId, hostname);

        // This uses the reconstructing lookup, so existence needs exactly one match with a
        // positive host id; two or more matches throw IllegalStateException instead of returning
        // true.
        return server != null && server.getRhostid() > 0;
    }

    @Override
    public List<Mailbox> getMailboxesFromOffice365ExchangeServer(GatewayId gatewayId, String username, String password) throws EdgeServiceFault {
        IRemoteOffice365ServiceFactory serviceFactory = EdgeFactory.getBean(IRemoteOffice365ServiceFactory.class);
        IRemoteOffice365Service remoteService = serviceFactory.createRemoteOffice365Service(gatewayId);

        List<Mailbox> resultList = remoteService.getMailboxesFromOffice365ExchangeServer(username, password);

        Collections.sort(resultList, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                Mailbox mailbox1 = (Mailbox) o1;
                Mailbox mailbox2 = (Mailbox) o2;
                if (mailbox1.getEmailAddress().compareToIgnoreCase(mailbox2.getEmailAddress()) == 0) {
                    return mailbox1.getAccountDisplayName().compareToIgnoreCase(mailbox2.getAccountDisplayName());
                }
                return mailbox1.getEmailAddress().compareToIgnoreCase(mailbox2.getEmailAddress());
            }
        });
        logger.debug("[Office365ServiceImpl] getMailboxesFromOffice365ExchangeServer(): get mailBoxes successful. mailBox size is "+resultList.size()+".");

        return resultList;
    }

    @Override
    public Office365ExchangeServer findOffice365ExchangeServer(int gatewayId, String hostname) throws EdgeServiceFault {
      // The public form always asks for the detached, decrypted copy, or gets null when nothing
      // matches.
      return findOffice365ExchangeServer(gatewayId,hostname,true);
    }

	@Override
	public void removeMailboxes(int exchangeServerId) throws EdgeServiceFault {
		try {
			EntityManagerHelper.beginTransaction();
			// A missing server is not an error: the transaction just commits with no change.
			Office365ExchangeServer server = exchangeServerDao.findById(exchangeServerId);
			if (server != null) {
			  // The mailbox set is set to null rather than cleared, and any exception is logged
			  // instead of being passed to the caller.
			  server.setMailboxes(null);
				exchangeServerDao.addOrUpdate(server);
			}
			EntityManagerHelper.commitTransaction();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			EntityManagerHelper.rollbackTransaction();
		} finally {
			EntityManagerHelper.closeEntityManager();
		}
	}

    /**
     * Cheap argument checks run first, so the remote call in validateOffice365ExchangeServer is
     * made only for complete input with a gateway id above zero.
     */
    private void checkExchangeServer(Office365ExchangeServer exchangeServer) throws EdgeServiceFault {
        if(StringUtil.isEmptyOrNull(exchangeServer.getRhostname())) {
            throw new IllegalArgumentException("exchangeServer's hostname must not be null");
        }
        if(StringUtil.isEmptyOrNull(exchangeServer.getUsername())) {
            throw new IllegalArgumentException("exchangeServer's username must not be null");
        }
        if(StringUtil.isEmptyOrNull(exchangeServer.getPassword())) {
            throw new IllegalArgumentException("exchangeServer's password must not be null");
        }
        if(exchangeServer.getGatewayId() <= 0) {
            throw new IllegalArgumentException("invalid gateway id");
        }

        logger.info("Validate this exchange server is available or not");
        // A false answer from the remote check becomes the validate-fail fault, after a warning
        // naming the host.
        if(!this.validateOffice365ExchangeServer(exchangeServer)) {
            logger.warn("Exchange server " + exchangeServer.getRhostname() + " is unavailable");
            //If the exchange server is unavailable, warning
            throw new EdgeServiceFault(new EdgeServiceFaultBean(EdgeServiceErrorCode.OFFICE365_EXCHANGE_SERVER_VALIDATE_FAIL));
        }
    }

    /**
     * Replaces dbServer's mailboxes with uiServer's: the stored set is cleared first, so an empty
     * or null request list leaves the server with none, and an entry missing its address, username
     * or guid throws IllegalArgumentException after the clear.
     */
    private void bindMailboxInfo(Office365ExchangeServer uiServer, Office365ExchangeServer dbServer) {
        if(dbServer.getMailboxes() != null) {
            dbServer.getMailboxes().clear();
        }
        if(CollectionUtils.isNotEmpty(uiServer.getMailboxes())) {
            logger.info("It has " + uiServer.getMailboxes().size() + " mailboxes need to save.");
            for(com.mimenex.edge.app.office365.model.Mailbox mailbox : uiServer.getMailboxes()) {

                if(logger.isDebugEnabled()) {
                    logger.debug("Mailbox username is " + mailbox.getUsername());
                    logger.debug("Mailbox address is " + mailbox.getAddress());
                }
                if(StringUtil.isEmptyOrNull(mailbox.getAddress())
                        || StringUtil.isEmptyOrNull(mailbox.getUsername())
                        || StringUtil.isEmptyOrNull(mailbox.getGuid())) {
                    logger.error("mailbox has empty field: address = " + mailbox.getAddress()
                        + ", username = " + mailbox.getUsername() + ", guid = " + mailbox.getGuid());
                    throw new IllegalArgumentException("invalid mailbox item");
                }
                dbServer.addMailbox(mailbox);
            }
        }
    }

    /**
     * Builds a new object instead of returning the entity; username, decrypted password and
     * decrypted uuid are written both to the returned object and to its fresh connection info.
     */
    private Office365ExchangeServer constructReturnNode(int gatewayId, Office365ExchangeServer node) {
        Office365ExchangeServer returnNode = new Office365ExchangeServer();
        EdgeConnectInfo connectionInfo = new EdgeConnectInfo();
        returnNode.setConnectionInfo(connectionInfo);

        returnNode.setRhostname(node.getRhostname());
        returnNode.setGatewayId(gatewayId);
        returnNode.setRhostid(node.getRhostid());
        String username = node.getConnectionInfo().getUsername();
        String password = DaoFactory.getEncrypt().decryptString(node.getConnectionInfo().getPassword());
        

        String uuid = DaoFactory.getEncrypt().decryptString(node.getConnectionInfo().getUuid());
        returnNode.setUsername(username);
        returnNode.setPassword(password);
        returnNode.setD2DUUID(uuid);

        connectionInfo.setUsername(username);
        connectionInfo.setPassword(password);
        connectionInfo.setUuid(uuid);

        returnNode.setMailboxes(node.getMailboxes());
        returnNode.setRhostType(HostType.EDGE_NODE_OFFICE365_EXCHANGE_SERVER.getValue());
        returnNode.setIsVisible(1);
        returnNode.setProtectionTypeBitmap(ProtectionType.WIN_D2D.getValue());

        // App status is copied from the source, unlike the fixed type, visibility and bitmap set
        // above.
        returnNode.setAppStatus(node.getAppStatus());

        return returnNode;
    }

    /**
     * The query is scoped by gateway, hostname and the Office 365 host type. No match or a null
     * list gives null, one match gives the entity or its copy depending on isReConstruct, and two
     * or more matches throw IllegalStateException.
     */
    private Office365ExchangeServer findOffice365ExchangeServer(int gatewayId, String hostname, boolean isReConstruct) throws EdgeServiceFault {
      if(StringUtil.isEmptyOrNull(hostname)) {
        throw new IllegalArgumentException("exchangeServer's hostname must not be null");
      }
      
      List<Office365ExchangeServer> servers = exchangeServerDao.findByHostnameAndHostType(gatewayId, hostname, HostType.EDGE_NODE_OFFICE365_EXCHANGE_SERVER.getValue());
      Office365ExchangeServer result = null;
      if(servers != null) {
        if(servers.size() == 1) {
            if(isReConstruct) {
              result = constructReturnNode(gatewayId, servers.get(0));
            } else {
              result=servers.get(0);
            }
        } else if(servers.size() > 1) {
            throw new IllegalStateException("there are more than one office365 exchange servers have the same hostname, please check them");
        }
      }

      return result;
    }

    @Override
    public List<Office365ExchangeServer> findOffice365ExchangeServers(List<Integer> ids) throws EdgeServiceFault {
        // A null or empty id list is rejected.
        if(CollectionUtils.isEmpty(ids)) {
            throw new IllegalArgumentException("empty list ids: " + ids);
        }

        List<Office365ExchangeServer> result = new ArrayList<Office365ExchangeServer>();
        List<Office365ExchangeServer> servers = exchangeServerDao.findByIds(ids);
        if(CollectionUtils.isNotEmpty(servers)) {
            // Ids with no row only produce a warning; for example, three ids matching two rows
            // return a list of two copies.
            if(servers.size() != ids.size()) {
                logger.warn("parameter ids's size is " + ids.size() + ", but get " + servers.size() + " servers");
            }

            for(Office365ExchangeServer server : servers) {
                // Here the gateway id comes from each stored row, unlike add and update, which use
                // the request's.
                result.add(constructReturnNode(server.getGatewayId(), server));
            }
        }

        return result;
    }

    @Override
    public Office365ExchangeServer findOffice365ExchangeServerByUuid(String nodeUuid) throws EdgeServiceFault {
      // Uuids are stored encrypted by the add path, so the plain uuid is encrypted the same way
      // before the query.
      Office365ExchangeServer server = exchangeServerDao.findByUuid(DaoFactory.getEncrypt().encryptString(nodeUuid));
        return constructReturnNode(server.getGatewayId(), server);
    }

	@Override
	@SuppressWarnings("deprecation")
	public void updateMailBoxesForAutoProtection(String nodeUuid) throws EdgeServiceFault{
		// This works on a decrypted copy, so the password passed to the remote call below is in
		// plain form.
		Office365ExchangeServer server = findOffice365ExchangeServerByUuid(nodeUuid);
		Set<com.mimenex.edge.app.office365.model.Mailbox> oldSet = server.getMailboxes();

		// The gateway is resolved from the stored host id, not taken from the caller.
		GatewayEntity gatewayEntity = gatewayService.getGatewayByHostId(server.getRhostid());
		List<Mailbox> newList 
			= getMailboxesFromOffice365ExchangeServer(gatewayEntity.getId(), server.getUsername(), server.getPassword());
		// The remote mailboxes are mapped onto model objects that point back to the server copy.
		Set<com.mimenex.edge.app.office365.model.Mailbox> newSet = new HashSet<com.mimenex.edge.app.office365.model.Mailbox>();
		for(Mailbox item : newList){
			com.mimenex.edge.app.office365.model.Mailbox mailbox = new com.mimenex.edge.app.office365.model.Mailbox();
			mailbox.setAddress(item.getEmailAddress());
			mailbox.setGuid(item.getEmailGUID());
			mailbox.setUsername(item.getAccountDisplayName());
			mailbox.setExchangeServer(server);
			newSet.add(mailbox);
		}
		
		List<com.mimenex.edge.app.office365.model.Mailbox> addItems = new ArrayList<com.mimenex.edge.app.office365.model.Mailbox>();
		List<com.mimenex.edge.app.office365.model.Mailbox> removeItems = new ArrayList<com.mimenex.edge.app.office365.model.Mailbox>();
		// The set differences rely on the model's equals: with old {A, B} and new {B, C}, addItems
		// is [C] and removeItems is [A], and B is left untouched.
		addItems.addAll(newSet);
		addItems.removeAll(oldSet);
		removeItems.addAll(oldSet);
		removeItems.removeAll(newSet);
		
		// The remote fetch and the diff happen before the transaction, so a failure rolls back
		// only the deletes and inserts and is reported as the update-mailbox fault.
		try{
			EntityManagerHelper.beginTransaction();
			for(com.mimenex.edge.app.office365.model.Mailbox item : removeItems){
				mailBoxDao.delete(item);
			}
			for(com.mimenex.edge.app.office365.model.Mailbox item : addItems){
				mailBoxDao.addOrUpdate(item);
			}
			EntityManagerHelper.commitTransaction();
		}catch (Exception e) {
            logger.error(e.getMessage(), e);
            EntityManagerHelper.rollbackTransaction();
            throw new EdgeServiceFault(new EdgeServiceFaultBean(EdgeServiceErrorCode.OFFICE365_EXCHANGE_UPDATE_MAILBOX_FAIL));
        } finally {
            EntityManagerHelper.closeEntityManager();
        }
	}
}
