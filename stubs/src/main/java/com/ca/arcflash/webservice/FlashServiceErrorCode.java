package com.ca.arcflash.webservice;

/**
 * The agent's error codes (outside code: only the codes the console uses).
 */
public class FlashServiceErrorCode {

    /** An instant-VM test cannot run from sessions on a UNC path. */
    public static final String ASSURED_RECOVERY_NOT_SUPPORT_UNCPATH_RUNIVM = "ASSURED_RECOVERY_NOT_SUPPORT_UNCPATH_RUNIVM";
}
