/*
 * Tests CIFSServiceImpl end to end: adding, finding, paging, updating and removing CIFS nodes on
 * gateways 1 and 2. The service is expected to check each node's user and password against the
 * shares file named by the cifs.shares.file system property; that file is rewritten here with one
 * "path user password" line per share. Stored rows are read back with plain SQL, so the encrypted
 * password and uuid columns are compared against the encryptor's output for the expected plain
 * text.
 */
package com.mimenex.edge.app.cifs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.mimenex.edge.app.base.common.EdgeCommonUtil;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.mimenex.edge.app.base.dao.support.DaoTestSupport;
import com.mimenex.edge.app.base.dao.support.DataPage;
import com.mimenex.edge.app.cifs.model.CIFSNode;
import com.mimenex.edge.app.cifs.webservice.impl.CIFSServiceImpl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CIFSServiceTest extends DaoTestSupport {

    /**
     * In Java source each doubled backslash is one character, so the path text begins with two
     * backslashes and has one before the share name.
     */
    private static final String BACKUP = "\\\\files01\\backup";
    private static final String ARCHIVE = "\\\\files02\\archive";

    private final ICIFSService service = new CIFSServiceImpl();

    @BeforeEach
    void gatewaysAndShares() throws Exception {
        sql("INSERT INTO as_edge_gateway (recordId, uuid) VALUES (1, 'g1'), (2, 'g2')");
        shares("pass-1");
    }

    /**
     * Overwrites the whole file, so a later call, such as shares("pass-3"), replaces the backup
     * share's password rather than adding a line.
     */
    private static void shares(String backupPassword) throws Exception {
        Files.write(Paths.get(System.getProperty("cifs.shares.file")),
                Arrays.asList(BACKUP + " lab\\backup " + backupPassword, ARCHIVE + " archiver pass-2"));
    }

    private static CIFSNode node(int gatewayId, String path, String username, String password) {
        CIFSNode node = new CIFSNode();
        node.setGatewayId(gatewayId);
        node.setRhostname(path);
        node.setUsername(username);
        node.setPassword(password);
        return node;
    }

    /**
     * Returns the raw column, still encrypted, so callers compare it with encryptString of the
     * plain value; this relies on that encryption giving the same text each time.
     */
    private static Object stored(String column, int hostId) {
        return value("SELECT " + column + " FROM as_edge_connect_info WHERE hostid = " + hostId);
    }

    @Test
    void sharesAreAddedFoundPagedUpdatedAndRemoved() throws Exception {
        CIFSNode backup = service.addCIFSNode(node(1, BACKUP, "lab\\backup", "pass-1"));
        CIFSNode archive = service.addOrUpdateCIFSNode(node(2, ARCHIVE, "archiver", "pass-2"));
        int id = backup.getRhostid();

        // The node UUID is expected to be generateGuid of the path followed by the gateway's uuid
        // "g1", and it is stored encrypted.
        assertEquals(EdgeCommonUtil.generateGuid(BACKUP + "g1"), backup.getD2DUUID());
        assertEquals(DaoFactory.getEncrypt().encryptString(backup.getD2DUUID()), stored("uuid", id));
        assertEquals(DaoFactory.getEncrypt().encryptString("pass-1"), stored("password", id));
        // Adding a node also maps it to its gateway in as_edge_gateway_entity_map.
        assertEquals(1, count("as_edge_gateway_entity_map WHERE gatewayId = 1 AND entityId = " + id));

        CIFSNode found = service.findCIFSNode(id);
        // find returns the password decrypted and the gateway id filled from the mapping.
        assertEquals("pass-1", found.getPassword());
        assertEquals(1, found.getGatewayId());
        assertEquals(ARCHIVE, service.findAllCIFSNodes(2).get(0).getRhostname());
        List<CIFSNode> byIds = service.findCIFSNodesbyIds(Arrays.asList(id, archive.getRhostid()));
        assertEquals(Arrays.asList(1, 2), byIds.stream().map(CIFSNode::getGatewayId).sorted().collect(Collectors.toList()));
        assertTrue(service.isCIFSNodeExists(1, BACKUP));
        assertFalse(service.isCIFSNodeExists(2, BACKUP));
        // "files0" is a substring of both paths, so the total is 2, while the page asked for holds
        // a single node.
        DataPage<CIFSNode> page = service.pagingCIFSNodes("files0", 2, 1);
        assertEquals(2, page.getTotalCount());
        assertEquals(1, page.getData().size());
        // backslashes in the text are matched as they are, not taken as LIKE escapes
        assertEquals(1, service.pagingCIFSNodes(BACKUP, 2, 1).getTotalCount());
        assertEquals(1, service.pagingCIFSNodes("files01\\backup", 2, 1).getTotalCount());

        // the share's password changed: add-or-update by path updates the stored node
        shares("pass-3");
        // Matching is by path on the gateway, so the same id comes back and the host count stays
        // at 2 instead of a third row being added.
        assertEquals(id, service.addOrUpdateCIFSNode(node(1, BACKUP, "lab\\backup", "pass-3")).getRhostid());
        assertEquals(DaoFactory.getEncrypt().encryptString("pass-3"), stored("password", id));
        assertEquals(2, count("as_edge_host"));

        // Removal must clear the connect_info row and the gateway mapping as well as the host row,
        // after which find returns null.
        assertTrue(service.removeCIFSNode(id));
        assertEquals(0, count("as_edge_connect_info WHERE hostid = " + id));
        assertEquals(0, count("as_edge_gateway_entity_map WHERE entityId = " + id));
        assertEquals(1, count("as_edge_host"));
        assertNull(service.findCIFSNode(id));
    }

    @Test
    void badCredentialsEmptyPathsUnknownGatewaysAndTakenPathsAreRefused() throws Exception {
        // A password that does not match the shares file is refused with CIFS_NODE_VALIDATE_FAIL
        // before anything is stored.
        EdgeServiceFault fault = assertThrows(EdgeServiceFault.class, () -> service.addCIFSNode(node(1, BACKUP, "lab\\backup", "wrong")));
        assertEquals(EdgeServiceErrorCode.CIFS_NODE_VALIDATE_FAIL, fault.getFaultInfo().getCode());
        // An empty path fails with a plain IllegalArgumentException, not an EdgeServiceFault.
        assertThrows(IllegalArgumentException.class, () -> service.addOrUpdateCIFSNode(node(1, "", "archiver", "pass-2")));

        // the node row written before the gateway is read goes back with the rollback
        fault = assertThrows(EdgeServiceFault.class, () -> service.addCIFSNode(node(9, ARCHIVE, "archiver", "pass-2")));
        // Gateway 9 does not exist, so the add fails with CIFS_NODE_ADD_FAIL and leaves no host
        // row.
        assertEquals(EdgeServiceErrorCode.CIFS_NODE_ADD_FAIL, fault.getFaultInfo().getCode());
        assertEquals(0, count("as_edge_host"));

        CIFSNode backup = service.addCIFSNode(node(1, BACKUP, "lab\\backup", "pass-1"));
        CIFSNode moved = node(1, BACKUP, "lab\\backup", "pass-1");
        // Same gateway and path as the stored node but a different id: the update is refused with
        // CIFS_NODE_UPDATE_FAIL and the stored node stays the only one.
        moved.setRhostid(backup.getRhostid() + 1);
        fault = assertThrows(EdgeServiceFault.class, () -> service.addOrUpdateCIFSNode(moved));
        assertEquals(EdgeServiceErrorCode.CIFS_NODE_UPDATE_FAIL, fault.getFaultInfo().getCode());
        assertEquals(1, count("as_edge_host"));
    }
}
