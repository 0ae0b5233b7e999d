package com.ca.mimenex.edge.app.base.webservice.policymanagement;

import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeployEntity;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentBaseTask;
import com.ca.mimenex.edge.app.base.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers on plans and their deployment tasks.
 */
public class PolicyUtil {

    private static final PolicyUtil instance = new PolicyUtil();

    public static PolicyUtil getInstance() {
        return instance;
    }

    /**
     * The hosts a task covers: those of its parameter list (host ids, or entities with a host id)
     * when it has one, else its own host. A new list each call.
     */
    public static List<Integer> getAllNodeIdsByDeploymentTask(PolicyDeploymentBaseTask task) {
        List<Integer> hostIds = new ArrayList<Integer>();
        if (!(task.getTaskParameters() instanceof List<?>)) {
            hostIds.add(task.getHostId());
            return hostIds;
        }
        for (Object parameter : (List<?>) task.getTaskParameters()) {
            if (parameter instanceof Integer) {
                hostIds.add((Integer) parameter);
            } else if (parameter instanceof PolicyDeployEntity) {
                hostIds.add(((PolicyDeployEntity) parameter).getHostId());
            }
        }
        return hostIds;
    }

    /** The console's id (setting edge.id), which agents keep with the settings it deploys. */
    public String getLocalEdgeID() {
        return CommonUtil.getSetting("edge.id");
    }
}
