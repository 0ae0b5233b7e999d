/*
 * Checks the plan DAOs on the test database: each test writes rows through DAO calls inside
 * inTransaction or with raw SQL, then checks them through the DAOs' own queries and by reading
 * columns straight from the tables with value and count. The host-map and container tests run in
 * stages, so each later count depends on the rows the earlier stages left.
 */
package com.mimenex.edge.app.policy.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyHostMap;
import com.mimenex.edge.app.base.dao.support.DaoTestSupport;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.mimenex.edge.app.policy.dao.impl.EdgePlanDestinationMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyContainerMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyD2DRoleMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyExcludeMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyHostMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyUnDeployTaskDaoImpl;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class PlanStoreTest extends DaoTestSupport {

    private final EdgePolicyHostMapDaoImpl hostMaps = new EdgePolicyHostMapDaoImpl();

    /**
     * Reads the column straight from the table; going through Number accepts any numeric type the
     * driver returns.
     */
    private static int deployStatus(int hostId, int policyType) {
        return ((Number) value("SELECT deploystatus FROM as_edge_policy_host_map WHERE hostid = " + hostId + " AND policytype = " + policyType)).intValue();
    }

    @Test
    void plansAndUndeployTasksAreStored() {
        assertEquals(0, new EdgePolicyDaoImpl().getMaxPolicyId());
        sql("INSERT INTO as_edge_policy (id, uuid, name) VALUES (3, 'p3', 'a'), (8, 'p8', 'b')",
                "INSERT INTO as_edge_policy_undeploy_task (policyId) VALUES (8)");

        // 8 is the larger of the two ids, not the row count of 2.
        assertEquals(8, new EdgePolicyDaoImpl().getMaxPolicyId());
        EdgePolicyUnDeployTaskDaoImpl tasks = new EdgePolicyUnDeployTaskDaoImpl();
        // The empty table afterwards shows findById(8) finds the task by policyId, the only column
        // the insert sets.
        inTransaction(() -> tasks.delete(tasks.findById(8)));
        assertEquals(0, count("as_edge_policy_undeploy_task"));
    }

    @Test
    void hostMapIsKeyedByHostAndPolicyTypeAndUpdatesOnlyPolicyTypeSix() {
        // The DAO keeps one row per host and policy type: the second call replaces host 1's type-6
        // policy 10 with 11, so four calls leave three rows. queryByHostId(1) is expected to give
        // that type-6 row over host 1's type-3 row.
        inTransaction(() -> {
            hostMaps.addOrUpdate(1, 6, 10, 0, 0, 0, 0, 1, null, 2);
            hostMaps.addOrUpdate(1, 6, 11, 0, 0, 0, 0, 1, null, 2);
            hostMaps.addOrUpdate(1, 3, 12, 0, 0, 0, 0, 1, null, 2);
            hostMaps.addOrUpdate(2, 6, 11, 0, 0, 0, 0, 1, new Date(), 4);
        });
        assertEquals(3, count("as_edge_policy_host_map"));
        assertEquals(11, hostMaps.queryByHostId(1).getPolicyid());

        inTransaction(() -> {
            // Both updateFlagsReason calls are expected to leave host 1 as it was: the first names
            // policy 10, which is no longer stored, and the second names type 3.
            // updateDeployStatus with -1 in both middle places still sets host 2's only row to 5.
            hostMaps.updateFlagsReason(1, 10, -1, 7, 0);
            hostMaps.updateFlagsReason(1, -1, 3, 7, 0);
            hostMaps.updateDeployStatus(2, -1, -1, 5);
            hostMaps.updateEnableStatus(1, 99, 0);
        });
        assertEquals(0, deployStatus(1, 6));
        assertEquals(0, deployStatus(1, 3));
        assertEquals(5, deployStatus(2, 6));
        assertEquals(1, ((Number) value("SELECT enablestatus FROM as_edge_policy_host_map WHERE hostid = 1 AND policytype = 6")).intValue());

        // With the current policy 11 the update lands: deployflags becomes 7, and deploystatus is
        // expected to become 1, a value no argument carries.
        inTransaction(() -> hostMaps.updateFlagsReason(1, 11, 2, 7, 3));
        assertEquals(1, deployStatus(1, 6));
        assertEquals(7, ((Number) value("SELECT deployflags FROM as_edge_policy_host_map WHERE hostid = 1 AND policytype = 6")).intValue());

        assertEquals(2, hostMaps.queryAllByPolicyId(11).size());
        assertEquals(1, hostMaps.queryAllByPolicyIdAndNodeType(11, 4).size());
        inTransaction(() -> {
            // Neither delete matches: host 2's row has node type 4, which the first call keeps,
            // and host 1's policy-11 row has node type 2, not 4.
            hostMaps.deleteByHostIdAndNotNodeType(2, 11, 4);
            hostMaps.deleteByHostIdAndNodeType(1, 11, 4);
        });
        assertEquals(3, count("as_edge_policy_host_map"));
        inTransaction(() -> {
            // Afterwards only host 1's type-3 row, with policy 12, is left.
            hostMaps.deleteByNodeType(11, 4);
            hostMaps.deleteByHostIdAndPolicyId(1, 11);
        });
        assertEquals(1, count("as_edge_policy_host_map"));
    }

    @Test
    void hostMapQueriesReadChangesMadeOutsideThePersistenceContext() {
        inTransaction(() -> hostMaps.addOrUpdate(1, 6, 10, 0, 0, 0, 0, 1, null, 2));
        // These queries run outside inTransaction; finally closes the entity manager that holds
        // loaded even when an assertion fails.
        try {
            PolicyHostMap loaded = hostMaps.queryByHostId(1);
            sql("UPDATE as_edge_policy_host_map SET policyid = 20");
            List<PolicyHostMap> maps = hostMaps.queryAllByNodeType(2);
            assertEquals(20, maps.get(0).getPolicyid());
            // The object read before the raw update is expected to show 20 too, so the later query
            // refreshes entities already loaded.
            assertEquals(20, loaded.getPolicyid());
        } finally {
            EntityManagerHelper.closeEntityManager();
        }
    }

    @Test
    void containerAndExcludeMapsKeepOneRowPerKey() {
        EdgePolicyContainerMapDaoImpl containers = new EdgePolicyContainerMapDaoImpl();
        EdgePolicyExcludeMapDaoImpl excludes = new EdgePolicyExcludeMapDaoImpl();
        Date lastSuccess = new Date(1000);
        // Container maps are keyed by the first three arguments: the second (100, 1, 0) call
        // replaces the first, setting deploy status 2 and overwriting the date with null. The
        // repeated exclude call adds nothing, and 201's third argument of 1 keeps it out of
        // queryByPolicyId(1, 0).
        inTransaction(() -> {
            containers.addOrUpdate(100, 1, 0, 1, 1, 0, 0, 1, lastSuccess);
            containers.addOrUpdate(100, 1, 0, 2, 1, 0, 0, 1, null);
            containers.addOrUpdate(101, 1, 0, 1, 1, 0, 0, 1, null);
            excludes.addOrUpdate(200, 1, 0);
            excludes.addOrUpdate(200, 1, 0);
            excludes.addOrUpdate(201, 1, 1);
        });
        assertEquals(2, count("as_edge_policy_container_map"));
        assertNull(value("SELECT lastsuccdeploy FROM as_edge_policy_container_map WHERE containerId = 100"));
        assertEquals(1, containers.queryByDeployStatus(2).size());
        assertEquals(2, containers.queryByContainerId(100, 0).size() + containers.queryByContainerId(101, 0).size());
        assertEquals(1, excludes.queryByPolicyId(1, 0).size());
        // Plans are inserted only after their maps. p2 is plan 2, which has no map for container
        // 100.
        sql("INSERT INTO as_edge_policy (id, uuid, name) VALUES (1, 'p1', 'a'), (2, 'p2', 'b')");
        assertEquals(100, containers.queryByContainerIdAndPolicyUuid(100, "p1", 0).get(0).getContainerId());
        assertTrue(containers.queryByContainerIdAndPolicyUuid(100, "p2", 0).isEmpty());

        inTransaction(() -> {
            // The flags update leaves container 101 at deploy status 1. The calls for key 999,
            // which has no row, are expected to change nothing and not fail the transaction.
            containers.updateDeployStatus(100, 1, 0, 3);
            containers.updateFlagsReason(101, 1, 0, 4, 2);
            containers.updateDeployStatus(999, 1, 0, 3);
            containers.deleteByPK(999, 1, 0);
            excludes.deleteByPK(200, 1, 0);
            excludes.deleteByPK(999, 1, 0);
        });
        assertEquals(100, containers.queryByDeployStatus(3).get(0).getContainerId());
        assertEquals(1, containers.queryByDeployStatus(1).size());
        assertEquals(1, count("as_edge_policy_exclude_map"));

        inTransaction(() -> {
            // deleteByPolicyId also removes exclude 201, whose third argument is 1, so it matches
            // on policy alone.
            containers.deleteByPK(100, 1, 0);
            containers.deleteByPolicyId(1);
            excludes.deleteByPolicyId(1);
        });
        assertTrue(containers.queryByPolicyId(1).isEmpty());
        assertEquals(0, count("as_edge_policy_exclude_map"));
    }

    @Test
    void roleAndDestinationMapsAreUpsertedAndQueried() {
        EdgePolicyD2DRoleMapDaoImpl roles = new EdgePolicyD2DRoleMapDaoImpl();
        EdgePlanDestinationMapDaoImpl destinations = new EdgePlanDestinationMapDaoImpl();
        // Repeating a role upsert adds no row. The repeated destination call replaces taskType 0
        // with 1, as the read below shows.
        inTransaction(() -> {
            roles.addOrUpdate(1, 50, 2, "task-a");
            roles.addOrUpdate(1, 50, 2, "task-a");
            roles.addOrUpdate(1, 51, 3, "task-b");
            destinations.addOrUpdatePlanDestinationMap(1, 7, 2, "store", 0);
            destinations.addOrUpdatePlanDestinationMap(1, 7, 2, "store", 1);
            destinations.addOrUpdatePlanDestinationMap(2, 7, 2, "other", 0);
        });
        assertEquals(2, roles.queryByPolicyId(1).size());
        assertEquals(50, roles.queryByProxyId(50).get(0).getNodeId());
        // A lookup with no match gives null, not an empty list: task-a has role 2, not 3.
        assertNull(roles.queryByTaskUuid("none"));
        assertNull(roles.queryByPolicyIdAndD2DRoleAndTaskUuid(1, 3, "task-a"));
        assertEquals(2, destinations.queryPlanListByDesitinationIdAndType(7, 2).size());
        assertEquals(1, destinations.queryPlanListByDesitinationIdAndTypeAndName(7, 2, "store").size());
        assertEquals(1, ((Number) value("SELECT taskType FROM as_edge_plan_destination_map WHERE policyId = 1")).intValue());

        inTransaction(() -> roles.updateProxyHostIdByPolicyIdAndD2DRoleAndTaskUuid(52, 1, 3, "task-b"));
        assertEquals(52, roles.queryByPolicyIdAndD2DRoleAndTaskUuid(1, 3, "task-b").get(0).getNodeId());
        inTransaction(() -> roles.deleteByTaskUUID("task-b"));
        assertEquals(1, roles.queryByPolicyId(1).size());
        inTransaction(() -> roles.deleteByPolicyId(1));
        assertEquals(0, count("as_edge_node_plan_role_map"));
    }
}
