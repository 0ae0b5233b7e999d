/*
 * Checked exception that carries an EdgeServiceFaultBean. The one-argument constructor uses the
 * bean's code as the exception message, so passing it null throws NullPointerException.
 */
package com.ca.mimenex.edge.app.base.serviceexception;

/**
 * The checked fault every console service throws to its caller.
 */
public class EdgeServiceFault extends Exception {

    private static final long serialVersionUID = 1L;

    private final EdgeServiceFaultBean faultInfo;

    public EdgeServiceFault(EdgeServiceFaultBean faultInfo) {
        this(faultInfo.getCode(), faultInfo);
    }

    public EdgeServiceFault(String message, EdgeServiceFaultBean faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public EdgeServiceFaultBean getFaultInfo() {
        return faultInfo;
    }
}
