/*
 * Calls the DAOs directly on rows inserted with SQL: CIFSDaoImpl, ExchangeServerDaoImpl,
 * MailBoxDaoImpl and EdgeHostDaoImpl. Reads run outside any transaction, while writes go through
 * inTransaction so they are committed before plain SQL checks them. The dtype value inserted with
 * each host decides which entity class a row loads as, which is what lets the CIFS lookups skip
 * host 14.
 */
package com.mimenex.edge.app.node.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.mimenex.edge.app.base.dao.support.DaoTestSupport;
import com.mimenex.edge.app.base.dao.support.DataPage;
import com.mimenex.edge.app.cifs.dao.CIFSDaoImpl;
import com.mimenex.edge.app.cifs.model.CIFSNode;
import com.mimenex.edge.app.node.dao.impl.EdgeHostDaoImpl;
import com.mimenex.edge.app.office365.dao.impl.ExchangeServerDaoImpl;
import com.mimenex.edge.app.office365.dao.impl.MailBoxDaoImpl;
import com.mimenex.edge.app.office365.model.Mailbox;
import com.mimenex.edge.app.office365.model.Office365ExchangeServer;

import java.util.Arrays;
import java.util.List;

import javax.persistence.NoResultException;

import org.junit.jupiter.api.Test;

class NodeStoreTest extends DaoTestSupport {

    /**
     * dtype is the JPA discriminator column, so a row is found only by a DAO whose entity matches
     * that value.
     */
    private static void host(int id, String name, String dtype, int hostType) {
        sql("INSERT INTO as_edge_host (rhostid, rhostname, rhostType, dtype) VALUES (" + id + ", '" + name + "', " + hostType + ", '" + dtype + "')");
    }

    @Test
    void cifsNodesArePagedByHostnameAndFoundByGatewayAndIds() {
        sql("INSERT INTO as_edge_gateway (recordId, uuid) VALUES (1, 'g1'), (2, 'g2')");
        host(11, "share-a", "CIFSNode", 8);
        host(12, "share-b", "CIFSNode", 8);
        host(13, "other", "CIFSNode", 8);
        host(14, "share-c", "EdgeHost", 8);
        sql("INSERT INTO as_edge_gateway_entity_map (gatewayId, entityId, entityType) VALUES (1, 11, 1), (1, 12, 1), (2, 13, 1)");
        CIFSDaoImpl dao = new CIFSDaoImpl();

        // share-a and share-b match "share"; share-c is an EdgeHost row and is skipped. So the
        // total is 2, and the page comes back as number 2 holding one node.
        DataPage<CIFSNode> page = dao.findByHostname("share", 1, 1);
        assertEquals(2, page.getTotalCount());
        assertEquals(2, page.getPageNo());
        assertEquals(1, page.getData().size());
        // Gateway 1 is mapped to hosts 11 and 12.
        assertEquals(2, dao.findByGatewayId(1).size());
        // Of 13, 14 and 99, only 13 is a CIFSNode row; 14 has the wrong dtype and 99 does not
        // exist, so one node comes back.
        assertEquals(13, dao.findByIds(Arrays.asList(13, 14, 99)).get(0).getRhostid());
        assertEquals(1, dao.findByIds(Arrays.asList(13, 14, 99)).size());
        assertEquals(12, dao.findByHostnameAndHostType(1, "share-b", 8).get(0).getRhostid());
        // share-b is mapped to gateway 1, so asking on gateway 2 finds nothing.
        assertTrue(dao.findByHostnameAndHostType(2, "share-b", 8).isEmpty());
    }

    @Test
    void exchangeServersAreFoundByIdsAndUuidAndKeepTheirMailboxes() {
        host(21, "tenant-1", "Office365ExchangeServer", 9);
        host(22, "tenant-2", "Office365ExchangeServer", 9);
        sql("INSERT INTO as_edge_connect_info (hostid, uuid) VALUES (21, 'u1'), (22, 'u2')");
        ExchangeServerDaoImpl dao = new ExchangeServerDaoImpl();

        // The unknown id 23 is skipped, not an error.
        assertEquals(2, dao.findByIds(Arrays.asList(21, 22, 23)).size());
        assertEquals(22, dao.findByUuid("u2").getRhostid());
        // An unknown uuid is expected to raise IndexOutOfBoundsException rather than return null.
        assertThrows(IndexOutOfBoundsException.class, () -> dao.findByUuid("none"));

        // The server is loaded and saved in one transaction, so the new mailbox is written with
        // server 21 as its owner.
        inTransaction(() -> {
            Office365ExchangeServer server = dao.findById(21);
            Mailbox mailbox = new Mailbox();
            mailbox.setUsername("Ann");
            mailbox.setAddress("ann@t1");
            mailbox.setGuid("g-ann");
            server.addMailbox(mailbox);
            dao.addOrUpdate(server);
        });
        assertEquals(21, ((Number) value("SELECT exchangeServer_rhostid FROM as_edge_office365_mailbox WHERE guid = 'g-ann'")).intValue());
        // The mailbox is fetched through its server inside the same transaction it is deleted in.
        inTransaction(() -> new MailBoxDaoImpl().delete(dao.findById(21).getMailboxes().iterator().next()));
        assertEquals(0, count("as_edge_office365_mailbox"));
    }

    @Test
    void roleMapLookupsGiveTheProxiesOfTheNodesPlans() {
        host(31, "node", "EdgeHost", 1);
        host(32, "proxy", "EdgeHost", 1);
        sql("INSERT INTO as_edge_policy_host_map (hostid, policytype, policyid) VALUES (31, 6, 5)",
                "INSERT INTO as_edge_node_plan_role_map (planId, planTaskUUID, nodeId, role) VALUES (5, 'task', 32, 2)");
        EdgeHostDaoImpl dao = new EdgeHostDaoImpl();

        // Node 31 reaches proxy 32 through plan 5: as_edge_policy_host_map gives the node's plan,
        // and the role map's nodeId is the proxy.
        List<EdgeHost> proxies = dao.findFromNodePlanRoleMapByNodeId(31);
        assertEquals(1, proxies.size());
        assertEquals("proxy", proxies.get(0).getRhostname());
        assertEquals(32, dao.findFromNodePlanRoleMapByNodeIdAndPlanTaskUUID(31, "task").getRhostid());
        // Host 32 is in no plan, and for it the list lookup is expected to return null, not an
        // empty list.
        assertNull(dao.findFromNodePlanRoleMapByNodeId(32));
        // The single-result lookup throws NoResultException when the task UUID has no row.
        assertThrows(NoResultException.class, () -> dao.findFromNodePlanRoleMapByNodeIdAndPlanTaskUUID(31, "other"));
    }

    @Test
    void updateWritesOnlyStoredHosts() {
        host(41, "old", "EdgeHost", 1);
        EdgeHostDaoImpl dao = new EdgeHostDaoImpl();
        // Loaded outside a transaction, then changed; the update inside inTransaction must still
        // write the new name.
        EdgeHost stored = dao.findById(41);
        stored.setRhostname("new");
        EdgeHost unknown = new EdgeHost();
        unknown.setRhostid(99);
        unknown.setRhostname("ghost");

        inTransaction(() -> {
            dao.update(stored);
            // Neither an id with no stored row nor null may insert a row or throw, so the host
            // count stays at 1.
            dao.update(unknown);
            dao.update(null);
        });
        assertEquals("new", value("SELECT rhostname FROM as_edge_host WHERE rhostid = 41"));
        assertEquals(1, count("as_edge_host"));
    }
}
