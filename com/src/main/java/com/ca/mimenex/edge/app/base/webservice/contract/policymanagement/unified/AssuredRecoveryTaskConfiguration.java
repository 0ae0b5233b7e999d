package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified;

import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryTestInfo;
import com.ca.mimenex.edge.app.base.webservice.contract.assuredrecovery.Gateway4Linux;

import java.io.Serializable;

/**
 * The settings of one assured-recovery test task of a plan: the test, the Windows and Linux
 * proxies that run it, the agentless backup proxy of the tested VMs (0 for agent backup), the task
 * whose sessions it tests (0 for the plan's backup) and the Linux test VM's placement, scripts and
 * gateway.
 */
public class AssuredRecoveryTaskConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private AssuredRecoveryTestInfo testInfo;

    private ProxyServer proxyServer;

    private ProxyServer linuxProxyServer;

    private int hbbuProxyHostId;

    private int sourceTaskId;

    private DataStore linuxDataStoreOnEsx;

    private String linuxVmFilesFolderOnHyperv;

    private LinuxPostScript linuxPostScript;

    private Gateway4Linux linuxGateway;

    public AssuredRecoveryTestInfo getTestInfo() {
        return testInfo;
    }

    public void setTestInfo(AssuredRecoveryTestInfo testInfo) {
        this.testInfo = testInfo;
    }

    public ProxyServer getProxyServer() {
        return proxyServer;
    }

    public void setProxyServer(ProxyServer proxyServer) {
        this.proxyServer = proxyServer;
    }

    public ProxyServer getLinuxProxyServer() {
        return linuxProxyServer;
    }

    public void setLinuxProxyServer(ProxyServer linuxProxyServer) {
        this.linuxProxyServer = linuxProxyServer;
    }

    public int getHbbuProxyHostId() {
        return hbbuProxyHostId;
    }

    public void setHbbuProxyHostId(int hbbuProxyHostId) {
        this.hbbuProxyHostId = hbbuProxyHostId;
    }

    public int getSourceTaskId() {
        return sourceTaskId;
    }

    public DataStore getLinuxDataStoreOnEsx() {
        return linuxDataStoreOnEsx;
    }

    public String getLinuxVmFilesFolderOnHyperv() {
        return linuxVmFilesFolderOnHyperv;
    }

    public LinuxPostScript getLinuxPostScript() {
        return linuxPostScript;
    }

    public Gateway4Linux getLinuxGateway() {
        return linuxGateway;
    }
}
