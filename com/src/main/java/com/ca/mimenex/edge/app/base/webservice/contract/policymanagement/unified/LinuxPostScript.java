package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified;

import java.io.Serializable;

/**
 * The scripts a Linux assured-recovery test runs after the job: on the Linux backup server and in
 * the test VM, with the minutes after which a script in the VM fails the job.
 */
public class LinuxPostScript implements Serializable {

    private static final long serialVersionUID = 1L;

    private String postScriptOnServer;

    private String postScriptOnVm;

    private boolean enableFailJobTimeout;

    private int failJobTimeout;

    public String getPostScriptOnServer() {
        return postScriptOnServer;
    }

    public String getPostScriptOnVm() {
        return postScriptOnVm;
    }

    public boolean getEnableFailJobTimeout() {
        return enableFailJobTimeout;
    }

    public int getFailJobTimeout() {
        return failJobTimeout;
    }
}
