package com.ca.mimenex.linuximaging.webservice;

/**
 * The Linux backup server's error codes (outside code: only the codes the console uses).
 */
public class FlashServiceErrorCode {

    /** The server's version is too low for the request. */
    public static final String Common_Error_Version_Low = "Common_Error_Version_Low";
}
