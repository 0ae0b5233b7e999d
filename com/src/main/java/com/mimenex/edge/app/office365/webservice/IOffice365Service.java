/*
 * Declares the operations for adding, updating, removing, validating and looking up Office 365
 * Exchange server records, which are found by numeric id, by gateway id with host name, or by node
 * UUID. It also declares operations to fetch, refresh or remove their mailboxes. Every operation
 * reports failure by throwing EdgeServiceFault, so callers handle one checked exception type.
 */
package com.mimenex.edge.app.office365.webservice;

import com.ca.arcflash.webservice.data.backup.extend.Mailbox;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;
import com.mimenex.edge.app.office365.model.Office365ExchangeServer;

import java.util.List;

/**
 * Office 365 Exchange servers managed as nodes, each bound to a gateway, and their mailboxes.
 */
public interface IOffice365Service {

    Office365ExchangeServer addOffice365ExchangeServer(Office365ExchangeServer exchangeServer) throws EdgeServiceFault;

    Office365ExchangeServer updateOffice365ExchangeServer(Office365ExchangeServer exchangeServer) throws EdgeServiceFault;

    /**
     * Works on a batch, taking and returning a list of servers rather than one.
     */
    List<Office365ExchangeServer> updateOffice365ExchangeServerWithMailBox(List<Office365ExchangeServer> exchangeServeres) throws EdgeServiceFault;

    Office365ExchangeServer addOrUpdateOffice365ExchangeServer(Office365ExchangeServer exchangeServer) throws EdgeServiceFault;

    boolean removeOffice365ExchangeServer(int id) throws EdgeServiceFault;

    boolean validateOffice365ExchangeServer(Office365ExchangeServer exchangeServer) throws EdgeServiceFault;

    boolean isOffice365ExchangeServerExists(int gatewayId, String hostname) throws EdgeServiceFault;

    /**
     * Takes the gateway and a user name and password directly rather than the id of a stored
     * server record.
     */
    List<Mailbox> getMailboxesFromOffice365ExchangeServer(GatewayId gatewayId, String username, String password) throws EdgeServiceFault;

    Office365ExchangeServer findOffice365ExchangeServer(int gatewayId, String hostname) throws EdgeServiceFault;

    void removeMailboxes(int exchangeServerId) throws EdgeServiceFault;

    List<Office365ExchangeServer> findOffice365ExchangeServers(List<Integer> ids) throws EdgeServiceFault;

    Office365ExchangeServer findOffice365ExchangeServerByUuid(String nodeUuid) throws EdgeServiceFault;

    /** Brings the stored mailboxes in line with those the tenant has now. */
    void updateMailBoxesForAutoProtection(String nodeUuid) throws EdgeServiceFault;
}
