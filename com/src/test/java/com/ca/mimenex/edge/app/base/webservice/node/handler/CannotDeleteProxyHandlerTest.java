/*
 * Tests that CannotDeleteProxyHandler refuses to delete a node that plans use as their proxy,
 * found through the node-plan role map or through a plan's vSphere proxy setting, and lets other
 * nodes pass. A refusal is an EdgeServiceFault with the Node_Delete_Node_Is_Proxy code and the
 * plan names as its one message parameter, plus one error line in the activity log.
 */
package com.ca.mimenex.edge.app.base.webservice.node.handler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;
import com.ca.arcflash.webservice.data.vsphere.VSphereProxy;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.mimenex.edge.app.base.dao.support.DaoTestSupport;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;

import org.junit.jupiter.api.Test;

class CannotDeleteProxyHandlerTest extends DaoTestSupport {

    /**
     * Only id and name are set; these are the values the fault message and the log line report.
     */
    private static EdgeHost host(int id, String name) {
        EdgeHost host = new EdgeHost();
        host.setRhostid(id);
        host.setRhostname(name);
        return host;
    }

    @Test
    void aNodeThatPlansUseAsProxyIsNotDeleted() throws Exception {
        // Node 7 has two role-map rows for plan 21 and one for plan 20, with the rows for 21
        // listed first.
        sql("INSERT INTO as_edge_host (rhostid, rhostname, isVisible, dtype) VALUES (7, 'proxy-1', 0, 'EdgeHost'), (8, 'spare', 0, 'EdgeHost')",
                "INSERT INTO as_edge_policy (id, uuid, name) VALUES (20, 'p20', 'Alpha'), (21, 'p21', 'Beta')",
                "INSERT INTO as_edge_node_plan_role_map (planId, planTaskUUID, nodeId, role) VALUES (21, 't2', 7, 1), (20, 't1', 7, 1), (21, 't3', 7, 2)");

        EdgeServiceFault fault = assertThrows(EdgeServiceFault.class, () -> new CannotDeleteProxyHandler().handle(host(7, "proxy-1")));
        // The plans come out sorted by name and each listed once, even though Beta has two rows
        // for node 7.
        String message = "Failed to delete node proxy-1: The node is the proxy of the plans Alpha, Beta (remove it from them first).";
        assertEquals(message, fault.getMessage());
        assertEquals(EdgeServiceErrorCode.Node_Delete_Node_Is_Proxy, fault.getFaultInfo().getCode());
        // The parameter keeps a trailing space after the last name.
        assertArrayEquals(new Object[] { "Alpha, Beta " }, fault.getFaultInfo().getMessageParameters());
        // Exactly one error line is logged under module DeleteNode for the node, its message
        // prefixed with "Delete node: ".
        assertEquals(1, count("as_edge_activity_log WHERE severity = 'Error' AND module = 'DeleteNode' AND hostId = 7 "
                + "AND nodeName = 'proxy-1' AND message = 'Delete node: " + message + "'"));
        // After the refusal node 7's isVisible reads 1, though it was inserted as 0.
        assertEquals(1, value("SELECT isVisible FROM as_edge_host WHERE rhostid = 7"));

        // The spare node is in no plan, so handle returns without a fault, adds no log line and
        // leaves isVisible at 0.
        new CannotDeleteProxyHandler().handle(host(8, "spare"));
        assertEquals(1, count("as_edge_activity_log"));
        assertEquals(0, value("SELECT isVisible FROM as_edge_host WHERE rhostid = 8"));
    }

    @Test
    void theVSphereProxyOfAPlanIsNotDeleted() {
        sql("INSERT INTO as_edge_host (rhostid, rhostname, isVisible, dtype) VALUES (9, 'vsphere-proxy', 0, 'EdgeHost')",
                "INSERT INTO as_edge_policy (id, uuid, name) VALUES (22, 'p22', 'Gamma')");
        VSphereProxy proxy = new VSphereProxy();
        proxy.setVSphereProxyHostID(9);
        VSphereBackupConfiguration config = new VSphereBackupConfiguration();
        config.setvSphereProxy(proxy);
        // Plan 22 names node 9 as its vSphere proxy only in its backup configuration, with no
        // role-map row at all.
        inTransaction(() -> EntityManagerHelper.getEntityManager().find(UnifiedPolicy.class, 22).setVSphereBackupConfiguration(config));

        EdgeServiceFault fault = assertThrows(EdgeServiceFault.class, () -> new CannotDeleteProxyHandler().handle(host(9, "vsphere-proxy")));
        assertArrayEquals(new Object[] { "Gamma " }, fault.getFaultInfo().getMessageParameters());
    }
}
