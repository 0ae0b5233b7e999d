/*
 * Tests Office365ServiceImpl: adding exchange servers on gateways 1 and 2, listing mailboxes from
 * the tenant, storing and syncing them, and removing both. The tenant is a text file named by the
 * EDGE_TENANT_FILE environment variable; each "account address password" line is followed by the
 * "mailbox guid address name" lines under that account. The test rewrites the file to change the
 * tenant between steps. Results are checked with plain SQL, with each server's mailbox addresses
 * joined into one sorted string.
 */
package com.mimenex.edge.app.office365;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;
import com.mimenex.edge.app.base.dao.support.DaoTestSupport;
import com.mimenex.edge.app.office365.model.Mailbox;
import com.mimenex.edge.app.office365.model.Office365ExchangeServer;
import com.mimenex.edge.app.office365.webservice.IOffice365Service;
import com.mimenex.edge.app.office365.webservice.impl.Office365ServiceImpl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class Office365ServiceTest extends DaoTestSupport {

    private static final String ALPHA = "admin@alpha.example";
    private static final String BETA = "admin@beta.example";

    private final IOffice365Service service = new Office365ServiceImpl();

    @BeforeEach
    void gatewaysAndTenant() throws Exception {
        sql("INSERT INTO as_edge_gateway (recordId, uuid) VALUES (1, 'g1'), (2, 'g2')");
        tenant("account " + ALPHA + " pass-a", "mailbox g-2 bob@alpha.example Bob Ray", "mailbox g-1 Ann@alpha.example Ann Lee",
                "account " + BETA + " pass-b", "mailbox g-3 cy@beta.example Cy");
    }

    /**
     * Replaces the whole file, so lines left out, such as bob's mailbox later, disappear from the
     * tenant.
     */
    private static void tenant(String... lines) throws Exception {
        Files.write(Paths.get(System.getenv("EDGE_TENANT_FILE")), Arrays.asList(lines));
    }

    private static Office365ExchangeServer server(int gatewayId, String hostname, String username, String password, Mailbox... mailboxes) {
        Office365ExchangeServer server = new Office365ExchangeServer();
        server.setGatewayId(gatewayId);
        server.setRhostname(hostname);
        server.setUsername(username);
        server.setPassword(password);
        for (Mailbox mailbox : mailboxes) {
            server.addMailbox(mailbox);
        }
        return server;
    }

    private static Mailbox mailbox(String guid, String address, String username) {
        Mailbox mailbox = new Mailbox();
        mailbox.setGuid(guid);
        mailbox.setAddress(address);
        mailbox.setUsername(username);
        return mailbox;
    }

    private static Object addresses(int serverId) {
        // LISTAGG with ORDER BY joins all of the server's addresses into one comma-separated
        // string in address order, so one assertEquals checks the full set.
        return value("SELECT LISTAGG(address, ',') WITHIN GROUP (ORDER BY address) FROM as_edge_office365_mailbox WHERE exchangeServer_rhostid = " + serverId);
    }

    @Test
    void serversAreAddedAndTheirMailboxesListedStoredAndSynced() throws Exception {
        // Both add and addOrUpdate create a new server here, and the password is stored encrypted.
        Office365ExchangeServer alpha = service.addOffice365ExchangeServer(server(1, "alpha", ALPHA, "pass-a"));
        Office365ExchangeServer beta = service.addOrUpdateOffice365ExchangeServer(server(2, "beta", BETA, "pass-b"));
        assertEquals(DaoFactory.getEncrypt().encryptString("pass-a"), value("SELECT password FROM as_edge_connect_info WHERE hostid = " + alpha.getRhostid()));

        // The file lists bob before Ann, but the call is expected to return Ann first.
        assertEquals(Arrays.asList("Ann@alpha.example", "bob@alpha.example"), service.getMailboxesFromOffice365ExchangeServer(new GatewayId(1), ALPHA, "pass-a")
                .stream().map(m -> m.getEmailAddress()).collect(Collectors.toList()));
        // The server passed in has no id, yet its mailboxes must land under alpha's stored id.
        service.updateOffice365ExchangeServerWithMailBox(Collections.singletonList(server(1, "alpha", ALPHA, "pass-a",
                mailbox("g-1", "Ann@alpha.example", "Ann Lee"), mailbox("g-2", "bob@alpha.example", "Bob Ray"))));
        assertEquals("Ann@alpha.example,bob@alpha.example", addresses(alpha.getRhostid()));

        assertEquals(Arrays.asList(1, 2), service.findOffice365ExchangeServers(Arrays.asList(alpha.getRhostid(), beta.getRhostid()))
                .stream().map(Office365ExchangeServer::getGatewayId).sorted().collect(Collectors.toList()));
        // Found by its D2D UUID with the password decrypted and both stored mailboxes loaded.
        Office365ExchangeServer found = service.findOffice365ExchangeServerByUuid(alpha.getD2DUUID());
        assertEquals("pass-a", found.getPassword());
        assertEquals(2, found.getMailboxes().size());

        // bob leaves the tenant and dan joins it; the admin password changes
        tenant("account " + ALPHA + " pass-a2", "mailbox g-1 Ann@alpha.example Ann Lee", "mailbox g-4 dan@alpha.example Dan");
        // Same gateway and host name as alpha, so this updates alpha's stored password instead of
        // adding a server.
        service.addOrUpdateOffice365ExchangeServer(server(1, "alpha", ALPHA, "pass-a2"));
        assertEquals(DaoFactory.getEncrypt().encryptString("pass-a2"), value("SELECT password FROM as_edge_connect_info WHERE hostid = " + alpha.getRhostid()));
        // The sync makes alpha's stored mailboxes match the rewritten tenant: bob's row goes and
        // dan's is added, while Ann's stays.
        service.updateMailBoxesForAutoProtection(alpha.getD2DUUID());
        assertEquals("Ann@alpha.example,dan@alpha.example", addresses(alpha.getRhostid()));

        // Removes every mailbox of alpha but keeps alpha itself; removing beta deletes its host
        // and connect_info rows.
        service.removeMailboxes(alpha.getRhostid());
        assertEquals(0, count("as_edge_office365_mailbox"));
        assertTrue(service.removeOffice365ExchangeServer(beta.getRhostid()));
        assertEquals(1, count("as_edge_host"));
        assertEquals(0, count("as_edge_connect_info WHERE hostid = " + beta.getRhostid()));
    }

    @Test
    void duplicatesWrongPasswordsEmptyHostnamesAndBadMailboxesAreRefused() throws Exception {
        Office365ExchangeServer alpha = service.addOffice365ExchangeServer(server(1, "alpha", ALPHA, "pass-a"));
        // A second add with the same gateway and host name is refused with
        // OFFICE365_EXCHANGE_SERVER_EXIST.
        EdgeServiceFault fault = assertThrows(EdgeServiceFault.class, () -> service.addOffice365ExchangeServer(server(1, "alpha", ALPHA, "pass-a")));
        assertEquals(EdgeServiceErrorCode.OFFICE365_EXCHANGE_SERVER_EXIST, fault.getFaultInfo().getCode());

        // The password is checked against the tenant file, and the fault message names the wrong
        // password.
        fault = assertThrows(EdgeServiceFault.class, () -> service.addOffice365ExchangeServer(server(2, "beta", BETA, "wrong")));
        assertEquals(EdgeServiceErrorCode.OFFICE365_EXCHANGE_SERVER_VALIDATE_FAIL, fault.getFaultInfo().getCode());
        assertTrue(fault.getMessage().contains("password is incorrect"));
        // An empty host name fails with IllegalArgumentException, and neither failed add leaves a
        // row, so alpha stays the only host.
        assertThrows(IllegalArgumentException.class, () -> service.addOrUpdateOffice365ExchangeServer(server(2, "", BETA, "pass-b")));
        assertEquals(1, count("as_edge_host"));

        // one bad mailbox in the list rolls back every server's update
        Office365ExchangeServer beta = service.addOffice365ExchangeServer(server(2, "beta", BETA, "pass-b"));
        service.updateOffice365ExchangeServerWithMailBox(Collections.singletonList(server(1, "alpha", ALPHA, "pass-a", mailbox("g-1", "Ann@alpha.example", "Ann"))));
        // Alpha's update is fine on its own, but beta's mailbox has an empty guid, so the whole
        // list fails with OFFICE365_EXCHANGE_UPDATE_FAIL.
        fault = assertThrows(EdgeServiceFault.class, () -> service.updateOffice365ExchangeServerWithMailBox(Arrays.asList(
                server(1, "alpha", ALPHA, "pass-a", mailbox("g-2", "bob@alpha.example", "Bob")),
                server(2, "beta", BETA, "pass-b", mailbox("", "cy@beta.example", "Cy")))));
        assertEquals(EdgeServiceErrorCode.OFFICE365_EXCHANGE_UPDATE_FAIL, fault.getFaultInfo().getCode());
        // Alpha keeps only Ann, so bob was not added despite coming first in the list, and beta
        // has no mailboxes.
        assertEquals("Ann@alpha.example", addresses(alpha.getRhostid()));
        assertEquals(0, count("as_edge_office365_mailbox WHERE exchangeServer_rhostid = " + beta.getRhostid()));
    }
}
