package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.deploytaskrunner;

import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentBaseTask;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;

import org.apache.log4j.Logger;

/**
 * Runs one deployment task in a transaction of its own.
 */
public abstract class AbstractDeployTaskRunner {
    private static final Logger logger = Logger.getLogger(AbstractDeployTaskRunner.class);

    public abstract void doTask(PolicyDeploymentBaseTask task);

    /** A task that fails leaves no change in the database. */
    public void run(PolicyDeploymentBaseTask task) {
        try {
            EntityManagerHelper.beginTransaction();
            doTask(task);
            EntityManagerHelper.commitTransaction();
        } catch (RuntimeException e) {
            logger.error("task failed: " + task, e);
            EntityManagerHelper.rollbackTransaction();
        } finally {
            EntityManagerHelper.closeEntityManager();
        }
    }
}
