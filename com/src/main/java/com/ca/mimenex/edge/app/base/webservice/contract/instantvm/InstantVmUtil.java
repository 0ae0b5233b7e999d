package com.ca.mimenex.edge.app.base.webservice.contract.instantvm;

import com.ca.arcflash.instantvm.HypervisorInfo;
import com.ca.arcflash.instantvm.VMInfo;

/**
 * Turns the agent's instant-VM types into the console's.
 */
public class InstantVmUtil {

    /** Null for null. */
    public static HypervisorWrapper convertHypervisorInfoToHypervisorWrapper(HypervisorInfo hypervisorInfo) {
        return hypervisorInfo == null ? null : new HypervisorWrapper();
    }

    /** Null for null. */
    public static VMInfoInCPM convertVMInfoToVMInfoInCPM(VMInfo vmInfo) {
        return vmInfo == null ? null : new VMInfoInCPM();
    }
}
