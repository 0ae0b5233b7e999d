package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.mimenex.edge.app.base.util.EdgeCMWebServiceMessages;

/**
 * Records the results of tasks carried out through a Linux backup server, as the proxy handler
 * does.
 */
public class TaskDeploymentResultHandlerLinux extends TaskDeploymentResultHandlerProxy {

    /** What the messages of this handler name the server the nodes are reached through. */
    public Object getMessageSubject() {
        return EdgeCMWebServiceMessages.getMessage("linuxBackupServer");
    }
}
