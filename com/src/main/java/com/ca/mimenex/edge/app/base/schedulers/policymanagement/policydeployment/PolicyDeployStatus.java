package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment;

/**
 * The deploy status of a plan's host or container map row.
 */
public class PolicyDeployStatus {

    public static final int ToBeDeployed = 1;

    public static final int Deploying = 2;

    public static final int DeployedSuccessfully = 3;

    public static final int DeploymentFailed = 4;
}
