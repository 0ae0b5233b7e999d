/*
 * Adds nothing of its own to BackupTaskDeployment: it fixes the content type to
 * BackupConfiguration and gives the superclass UnifiedPolicy::setBackupConfiguration as the setter
 * for that content.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.BackupConfiguration;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

/**
 * Deploys a plan's agent backup of Windows nodes.
 */
public class D2DBackupTaskDeployment extends BackupTaskDeployment<BackupConfiguration> {

    /**
     * Starts with null content.
     */
    public D2DBackupTaskDeployment() {
        this(null);
    }

    public D2DBackupTaskDeployment(BackupConfiguration taskContent) {
        super(taskContent, UnifiedPolicy::setBackupConfiguration);
    }
}
