package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

/**
 * Deploys a plan's backup of vSphere virtual machines.
 */
public class VSphereBackupTaskDeployment extends BackupTaskDeployment<VSphereBackupConfiguration> {

    public VSphereBackupTaskDeployment() {
        this(null);
    }

    public VSphereBackupTaskDeployment(VSphereBackupConfiguration taskContent) {
        super(taskContent, UnifiedPolicy::setVSphereBackupConfiguration);
    }
}
