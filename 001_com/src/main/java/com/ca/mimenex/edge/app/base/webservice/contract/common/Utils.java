package com.ca.mimenex.edge.app.base.webservice.contract.common;

import com.ca.mimenex.edge.app.base.webservice.contract.node.ProtectionType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.PlanTaskType;

public class Utils {

    /** Whether the plan content flags hold the task type's bit, 1 << ordinal(). */
    public static boolean hasBit(int flag, PlanTaskType type) {
        return (flag & (1 << type.ordinal())) != 0;
    }

    /** Whether the node's protection type bitmap holds the type's bit. */
    public static boolean hasBit(int bitmap, ProtectionType type) {
        return (bitmap & type.getValue()) != 0;
    }
}
