package com.ca.mimenex.edge.app.base.serviceexception;

/**
 * The error codes a service fault carries; each is a key of the ErrorMessages bundle.
 */
public class EdgeServiceErrorCode {

    public static final String Node_NotFound = "Node_NotFound";
}
