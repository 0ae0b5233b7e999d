/*
 * Eagerly built singleton that pushes a plan's settings to its tape-backup destinations, or
 * deletes them, by delegating to RpsSettingTaskDeployment.
 */
package com.ca.mimenex.edge.app.base.webservice.asbuintegration;

import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan.RpsSettingTaskDeployment;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

/**
 * The plan's settings on the tape-backup servers its tasks write to (plan destinations of type 3).
 */
public class ASBUDestinationManager {

    /**
     * Both methods pass this same value as the destination type, which ties deployment and
     * deletion to the same kind of destination.
     */
    public static final int DESTINATION_TYPE_ASBU = 3;

    /**
     * Created when the class loads, so getInstance needs no locking and always returns this one
     * object.
     */
    private static final ASBUDestinationManager instance = new ASBUDestinationManager();

    public static ASBUDestinationManager getInstance() {
        return instance;
    }

    public void doASBUSettingsDeployment(UnifiedPolicy plan) throws EdgeServiceFault {
        RpsSettingTaskDeployment.sendPlanSettings(plan, DESTINATION_TYPE_ASBU, true);
    }

    public void deleteASBUSettings(UnifiedPolicy plan) throws EdgeServiceFault {
        RpsSettingTaskDeployment.deletePlanSettings(plan, DESTINATION_TYPE_ASBU);
    }
}
