package com.ca.mimenex.edge.app.base.serviceexception;

import javax.xml.ws.soap.SOAPFaultException;

/**
 * Tells apart the faults remote services answer with.
 */
public class CommonServiceException {

    /**
     * Whether the fault says the remote service does not have the operation called, i.e. the
     * server's version is older than the console's.
     */
    public static boolean isVersionLowException(Throwable e) {
        if (!(e instanceof SOAPFaultException)) {
            return false;
        }
        String faultString = ((SOAPFaultException) e).getFault().getFaultString();
        return faultString != null && faultString.contains("Cannot find dispatch method");
    }
}
