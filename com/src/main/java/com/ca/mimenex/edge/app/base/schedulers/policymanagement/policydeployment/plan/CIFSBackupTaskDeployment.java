/*
 * Adds nothing of its own to BackupTaskDeployment: it fixes the content type to
 * CifsBackupConfiguration and gives the superclass UnifiedPolicy::setCifsBackupConfiguration as
 * the setter for that content.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.CifsBackupConfiguration;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

/**
 * Deploys a plan's backup of CIFS shares.
 */
public class CIFSBackupTaskDeployment extends BackupTaskDeployment<CifsBackupConfiguration> {

    /**
     * Starts with null content.
     */
    public CIFSBackupTaskDeployment() {
        this(null);
    }

    public CIFSBackupTaskDeployment(CifsBackupConfiguration taskContent) {
        super(taskContent, UnifiedPolicy::setCifsBackupConfiguration);
    }
}
