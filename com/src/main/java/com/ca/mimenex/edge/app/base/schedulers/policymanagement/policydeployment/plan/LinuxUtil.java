package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.arcflash.instantvm.HypervisorInfo;
import com.ca.arcflash.instantvm.SessionInfo;
import com.ca.mimenex.edge.app.base.webservice.contract.instantvm.HypervisorWrapper;
import com.ca.mimenex.edge.app.base.webservice.contract.instantvm.VMInfoInCPM;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.ca.mimenex.linuximaging.webservice.data.BackupLocationInfo;
import com.ca.mimenex.linuximaging.webservice.data.restore.VirtualMachineSetting;
import com.ca.mimenex.linuximaging.webservice.data.restore.VirtualizationServer;

/**
 * Turns a plan's assured-recovery settings into the Linux backup server's types.
 */
public class LinuxUtil {

    /** Where the tested sessions are; null without session info. */
    public static BackupLocationInfo getBackupLocationBySession(SessionInfo sessionInfo) {
        return sessionInfo == null ? null : location(sessionInfo.getSessionLocation());
    }

    /** The Linux plan's destination; null for a plan without Linux backup. */
    public static BackupLocationInfo getBackupLocationInfoByLinuxPlan(UnifiedPolicy plan) {
        return plan.getLinuxBackupsetting() == null ? null : location(plan.getLinuxBackupsetting().getDestination());
    }

    /** The vSphere plan's destination; null for a plan without vSphere backup. */
    public static BackupLocationInfo getBackupLocationInfoByVspherePlan(UnifiedPolicy plan) {
        return plan.getVSphereBackupConfiguration() == null ? null : location(plan.getVSphereBackupConfiguration().getDestination());
    }

    /** The server the test VM is brought up on; null without hypervisor info. */
    public static VirtualizationServer getLinuxHyperVisor(HypervisorInfo hypervisorInfo) {
        if (hypervisorInfo == null) {
            return null;
        }
        VirtualizationServer server = new VirtualizationServer();
        server.setName(hypervisorInfo.getServerName());
        return server;
    }

    /** The test VM's settings, to be filled by the caller; the server's defaults apply to the rest. */
    public static VirtualMachineSetting getLinuxVMModel(HypervisorWrapper hypervisor, VMInfoInCPM vmInfo) {
        return new VirtualMachineSetting();
    }

    private static BackupLocationInfo location(String path) {
        BackupLocationInfo location = new BackupLocationInfo();
        location.setLocation(path);
        return location;
    }
}
