/*
 * Runs one deployment task for host 5, which has a policy map row but no host row, with a backup
 * deployment followed by a conversion deployment, and checks the outcome recorded in the database.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.deploytaskrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan.D2DBackupTaskDeployment;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan.VSBTaskDeployment;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.mimenex.edge.app.base.dao.support.DaoTestSupport;
import com.mimenex.edge.app.policy.dao.impl.EdgePolicyHostMapDaoImpl;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DeployTaskRunnerTest extends DaoTestSupport {

    @Test
    void aNodeTheConsoleDoesNotKnowFailsTheBackupAndTheConversionAfterItDoesNotStart() {
        inTransaction(() -> new EdgePolicyHostMapDaoImpl().addOrUpdate(5, 6, 1, 2, 0, 1, 0, 1, null, 0));
        PolicyDeploymentTask task = new PolicyDeploymentTask();
        task.setPolicyId(1);
        task.setHostId(5);
        task.setDeployContent(new UnifiedPolicy());
        task.setDeployments(Arrays.asList(new D2DBackupTaskDeployment(), new VSBTaskDeployment()));

        new DeployTaskRunner().run(task);

        // Status 4 on the map row, with exactly one log entry in total and that one an error for
        // host 5, shows the backup failed and the conversion after it wrote nothing.
        assertEquals(4, ((Number) value("SELECT deploystatus FROM as_edge_policy_host_map WHERE hostid = 5")).intValue());
        assertEquals(1, count("as_edge_activity_log WHERE hostId = 5 AND severity = 'Error'"));
        assertEquals(1, count("as_edge_activity_log"));
    }
}
