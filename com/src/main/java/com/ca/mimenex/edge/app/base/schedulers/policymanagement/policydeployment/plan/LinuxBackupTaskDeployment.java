/*
 * Adds nothing of its own to BackupTaskDeployment: it fixes the content type to LinuxBackupSetting
 * and gives the superclass UnifiedPolicy::setLinuxBackupsetting as the setter for that content.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.LinuxBackupSetting;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

/**
 * Deploys a plan's backup of Linux nodes.
 */
public class LinuxBackupTaskDeployment extends BackupTaskDeployment<LinuxBackupSetting> {

    /**
     * Starts with null content.
     */
    public LinuxBackupTaskDeployment() {
        this(null);
    }

    public LinuxBackupTaskDeployment(LinuxBackupSetting taskContent) {
        super(taskContent, UnifiedPolicy::setLinuxBackupsetting);
    }
}
