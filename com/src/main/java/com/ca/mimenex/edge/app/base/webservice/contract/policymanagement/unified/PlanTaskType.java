package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified;

/**
 * The tasks a plan can hold; a plan's content flag has the bit 1 << ordinal() set for each.
 */
public enum PlanTaskType {
    WindowsD2DBackup, WindowsVMBackup, LinuxBackup, Office365Backup, CIFS, AssuredRecovery, MspServerReplication
}
