package com.ca.mimenex.edge.app.base.webservice.contract.common;

import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.PlanTaskType;

/**
 * Helpers on plan content flags.
 */
public class Utils {

    public static boolean hasBit(int flag, PlanTaskType type) {
        return (flag & (1 << type.ordinal())) != 0;
    }
}
