package com.ca.mimenex.edge.app.base.webservice.contract.common;

import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.PlanTaskType;

public class Utils {

    /** Whether the plan content flags hold the task type's bit. */
    public static boolean hasBit(int bitmap, PlanTaskType type) {
        return (bitmap & type.getValue()) != 0;
    }
}
