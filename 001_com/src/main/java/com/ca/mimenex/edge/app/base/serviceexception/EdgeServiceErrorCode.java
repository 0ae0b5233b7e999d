package com.ca.mimenex.edge.app.base.serviceexception;

/**
 * The error codes a service fault carries; each is a key of the ErrorMessages bundle.
 */
public class EdgeServiceErrorCode {

    public static final String PLAN_DESTINATION_NOT_REACHED = "PLAN_DESTINATION_NOT_REACHED";
}
