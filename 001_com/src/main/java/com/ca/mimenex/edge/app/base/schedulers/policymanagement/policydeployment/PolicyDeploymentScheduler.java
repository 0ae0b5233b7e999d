package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment;

import org.apache.log4j.Logger;

/**
 * PLACEHOLDER, replaced by the plan-deployment work: it only logs the request, so the plan's
 * pending node and container maps stay pending.
 */
public class PolicyDeploymentScheduler {

    private static final Logger logger = Logger.getLogger(PolicyDeploymentScheduler.class);

    public void doDeploymentNowByPlanId(int planId) {
        logger.info("Deployment of plan " + planId + " requested");
    }
}
