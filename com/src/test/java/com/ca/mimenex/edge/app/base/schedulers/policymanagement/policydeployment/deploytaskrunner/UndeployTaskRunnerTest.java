/*
 * Removes a plan through the deployment scheduler and checks what is left behind. A helper stores
 * an agent plan for node 5 with host map, role and destination rows that point at node 9. One test
 * makes that destination reachable through a plan settings server started under node 9's name; the
 * other leaves it unreachable. Success clears the plan from the destination, the database and the
 * node list and writes two log entries, while failure keeps the rows and marks the plan
 * DeleteFailed.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.deploytaskrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentScheduler;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.BackupConfiguration;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.PlanStatus;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.PlanTaskType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.mimenex.edge.app.base.dao.support.DaoTestSupport;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.mimenex.edge.app.policy.dao.impl.EdgePlanDestinationMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyD2DRoleMapDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyHostMapDaoImpl;
import standin.PlanSettingsServer;

import org.junit.jupiter.api.Test;

class UndeployTaskRunnerTest extends DaoTestSupport {

    /** An agent plan on node 5, with its proxy role and a recovery point server (node 9) as destination. */
    private static int planToRemove(int deployFlags, String rpsName) {
        // Node 9's host name is the name a test later starts a plan settings server under, so a
        // name with no server makes the destination unreachable.
        sql("INSERT INTO as_edge_host (rhostid, rhostname, dtype) VALUES (5, 'node5', 'EdgeHost'), (9, '" + rpsName + "', 'EdgeHost')",
                "INSERT INTO as_edge_connect_info (hostid, managed) VALUES (5, 1)");
        UnifiedPolicy plan = new UnifiedPolicy();
        plan.setUuid("plan-uuid");
        plan.setName("daily");
        plan.setContentFlag(1 << PlanTaskType.WindowsD2DBackup.ordinal());
        plan.setBackupConfiguration(new BackupConfiguration());
        inTransaction(() -> {
            EntityManagerHelper.getEntityManager().persist(plan);
            // Flushing inside the same transaction writes the plan before the map rows that use
            // its id are added.
            EntityManagerHelper.getEntityManager().flush();
            new EdgePolicyHostMapDaoImpl().addOrUpdate(5, 6, plan.getId(), 1, deployFlags, 2, 0, 1, null, 0);
            new EdgePolicyD2DRoleMapDaoImpl().addOrUpdate(plan.getId(), 5, 1, "task-uuid");
            new EdgePlanDestinationMapDaoImpl().addOrUpdatePlanDestinationMap(plan.getId(), 9, 1, "store", 0);
        });
        return plan.getId();
    }

    @Test
    void removingAPlanDeletesItEverywhereAndRemovesTheNode() throws Exception {
        int planId = planToRemove(0x14, "rps-a");
        PlanSettingsServer rps = PlanSettingsServer.start("rps-a");
        rps.savePlanSettings("plan-uuid", "settings");

        PolicyDeploymentScheduler.getInstance().doDeploymentNowByPlanId(planId);

        assertNull(rps.getPlanSettings("plan-uuid"));
        assertEquals(0, count("as_edge_node_plan_role_map"));
        assertEquals(0, count("as_edge_policy"));
        assertEquals(0, count("as_edge_policy_host_map"));
        // The node itself and its connection info are deleted as well, not only the plan rows.
        assertEquals(0, count("as_edge_host WHERE rhostid = 5"));
        assertEquals(0, count("as_edge_connect_info"));
        // The plan-level entry is logged against host 0 and the node-level entry against node 5.
        assertEquals(1, count("as_edge_activity_log WHERE hostId = 0 AND message = 'The plan daily was deleted.'"));
        assertEquals(1, count("as_edge_activity_log WHERE hostId = 5 AND message = 'The plan was removed from node5.'"));
    }

    @Test
    void aDestinationThatCannotBeReachedKeepsThePlanMarkedDeleteFailed() throws Exception {
        int planId = planToRemove(0x10, "rps-gone");

        // No plan settings server is started for rps-gone, so the destination cannot be reached.
        PolicyDeploymentScheduler.getInstance().doDeploymentNowByPlanId(planId);

        assertEquals(PlanStatus.DeleteFailed.ordinal(), ((Number) value("SELECT status FROM as_edge_policy")).intValue());
        assertEquals(1, count("as_edge_node_plan_role_map"));
        assertEquals(1, count("as_edge_host WHERE rhostid = 5"));
        assertEquals(0, count("as_edge_activity_log WHERE message = 'The plan daily was deleted.'"));
    }
}
