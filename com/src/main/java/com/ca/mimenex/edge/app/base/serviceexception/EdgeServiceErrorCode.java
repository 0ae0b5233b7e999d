/*
 * String constants a service fault puts in its code; each value is spelled exactly like its
 * constant's name.
 */
package com.ca.mimenex.edge.app.base.serviceexception;

/**
 * The error codes a service fault carries; each is a key of the ErrorMessages bundle.
 */
public class EdgeServiceErrorCode {

    /**
     * Because value and name match, a code read back from a fault can be compared with these
     * constants directly. Per the class comment, the same text is also the key of the fault's
     * message.
     */
    public static final String CIFS_NODE_ADD_FAIL = "CIFS_NODE_ADD_FAIL";
    public static final String CIFS_NODE_UPDATE_FAIL = "CIFS_NODE_UPDATE_FAIL";
    public static final String CIFS_NODE_VALIDATE_FAIL = "CIFS_NODE_VALIDATE_FAIL";
    public static final String OFFICE365_EXCHANGE_ADD_FAIL = "OFFICE365_EXCHANGE_ADD_FAIL";
    public static final String OFFICE365_EXCHANGE_UPDATE_FAIL = "OFFICE365_EXCHANGE_UPDATE_FAIL";
    public static final String OFFICE365_EXCHANGE_ADD_OR_UPDATE_FAIL = "OFFICE365_EXCHANGE_ADD_OR_UPDATE_FAIL";
    public static final String OFFICE365_EXCHANGE_SERVER_EXIST = "OFFICE365_EXCHANGE_SERVER_EXIST";
    public static final String OFFICE365_EXCHANGE_SERVER_VALIDATE_FAIL = "OFFICE365_EXCHANGE_SERVER_VALIDATE_FAIL";
    public static final String OFFICE365_EXCHANGE_GET_MAILBOX_FAIL = "OFFICE365_EXCHANGE_GET_MAILBOX_FAIL";
    public static final String OFFICE365_EXCHANGE_UPDATE_MAILBOX_FAIL = "OFFICE365_EXCHANGE_UPDATE_MAILBOX_FAIL";
    /**
     * Mixed-case values such as Node_NotFound are keys as they stand. Changing the spelling here
     * changes the key the message is looked up by.
     */
    public static final String Node_NotFound = "Node_NotFound";
    public static final String PLAN_DESTINATION_NOT_REACHED = "PLAN_DESTINATION_NOT_REACHED";
    // vSphere auto-protection deployment
    public static final String PROXY_NOT_REACHED = "PROXY_NOT_REACHED";
    public static final String Node_Delete_Node_Is_Proxy = "Node_Delete_Node_Is_Proxy";
}
