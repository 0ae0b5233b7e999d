package com.ca.mimenex.edge.app.base.webservice.contract.common;

import com.ca.mimenex.edge.app.base.webservice.contract.node.ProtectionType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.PlanTaskType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

public class Utils {

    /** Whether the plan content flags hold the task type's bit, 1 << ordinal(). */
    public static boolean hasBit(int flag, PlanTaskType type) {
        return (flag & (1 << type.ordinal())) != 0;
    }

    /** Whether the node's protection type bitmap holds the type's bit. */
    public static boolean hasBit(int bitmap, ProtectionType type) {
        return (bitmap & type.getValue()) != 0;
    }

    /**
     * The plan's main task: the first task type set in its content flags. An assured-recovery test
     * only tests another task's sessions, so it is the main task only of a plan without others;
     * null for a plan with no task.
     */
    public static PlanTaskType getFirstTaskType(UnifiedPolicy plan) {
        PlanTaskType first = null;
        for (PlanTaskType type : PlanTaskType.values()) {
            if (hasBit(plan.getContentFlag(), type) && (first == null || first == PlanTaskType.AssuredRecovery)) {
                first = type;
            }
        }
        return first;
    }

    public static boolean hasAssureRecveryTask(int contentFlag) {
        return hasBit(contentFlag, PlanTaskType.AssuredRecovery);
    }

    public static boolean hasMSPServerReplicationTask(int contentFlag) {
        return hasBit(contentFlag, PlanTaskType.MspServerReplication);
    }

    /** Whether the OS description names Windows. */
    public static boolean isWindowsOs(String osDescription) {
        return osDescription != null && osDescription.toLowerCase().contains("windows");
    }
}
