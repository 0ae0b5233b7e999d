/*
 * Adds nothing of its own to BackupTaskDeployment: it fixes the content type to
 * Office365BackupConfiguration and gives the superclass
 * UnifiedPolicy::setOffice365BackupConfiguration as the setter for that content.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.Office365BackupConfiguration;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

/**
 * Deploys a plan's backup of Office 365 mailboxes.
 */
public class Office365BackupTaskDeployment extends BackupTaskDeployment<Office365BackupConfiguration> {

    /**
     * Starts with null content; the other constructor takes it up front.
     */
    public Office365BackupTaskDeployment() {
        this(null);
    }

    public Office365BackupTaskDeployment(Office365BackupConfiguration taskContent) {
        super(taskContent, UnifiedPolicy::setOffice365BackupConfiguration);
    }
}
