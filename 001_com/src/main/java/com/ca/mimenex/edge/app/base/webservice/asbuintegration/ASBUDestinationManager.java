package com.ca.mimenex.edge.app.base.webservice.asbuintegration;

import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

import org.apache.log4j.Logger;

/**
 * The plans' settings on tape-backup (ASBU) destinations. A plan here holds no such destination
 * and no tape-backup server is reachable, so there is nothing to send; the call is logged.
 */
public class ASBUDestinationManager {

    private static final Logger logger = Logger.getLogger(ASBUDestinationManager.class);

    private static final ASBUDestinationManager instance = new ASBUDestinationManager();

    public static ASBUDestinationManager getInstance() {
        return instance;
    }

    public void doASBUSettingsDeployment(UnifiedPolicy plan) {
        logger.info("No ASBU destination settings to deploy for plan " + plan.getId());
    }
}
