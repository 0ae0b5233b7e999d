/*
 * Fixes BackupTaskDeployment's content type to ConversionConfiguration, with
 * UnifiedPolicy::setConversionConfiguration as its plan setter, and reports TaskType.Conversion as
 * its task type.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.ConversionConfiguration;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.TaskType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

/**
 * Deploys a plan's conversion of recovery points to standby virtual machines.
 */
public class VSBTaskDeployment extends BackupTaskDeployment<ConversionConfiguration> {

    /**
     * There is no constructor taking content, so an instance always starts with null content.
     */
    public VSBTaskDeployment() {
        super(null, UnifiedPolicy::setConversionConfiguration);
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.Conversion;
    }
}
