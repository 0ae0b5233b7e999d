package com.ca.mimenex.linuximaging.webservice.data;

import com.ca.mimenex.linuximaging.webservice.data.restore.AdvanceSchedule;
import com.ca.mimenex.linuximaging.webservice.data.restore.VirtualMachineRestoreTarget;
import java.util.List;

/**
 * A plan's assured-recovery task as the Linux server keeps it (outside code: only the members the console uses).
 */
public class ARTaskScript {

    private int id;

    private String name;

    private String planGobalUUID;

    private String planUUID;

    private String taskUUID;

    private int alertType;

    private EmailModel emailMode;

    private AdvanceSchedule advancedSchedule;

    private long sessionType;

    private BackupLocationInfo backupLocationInfo;

    private String encryptPasswd;

    private List<ARTarget> arTargetList;

    private String serverScriptAfterJob;

    private String targetScriptReadyForUseJob;

    private VirtualMachineRestoreTarget vmRestoreTarget;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlanGobalUUID(String planGobalUUID) {
        this.planGobalUUID = planGobalUUID;
    }

    public void setPlanUUID(String planUUID) {
        this.planUUID = planUUID;
    }

    public String getTaskUUID() {
        return taskUUID;
    }

    public void setTaskUUID(String taskUUID) {
        this.taskUUID = taskUUID;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    public void setEmailMode(EmailModel emailMode) {
        this.emailMode = emailMode;
    }

    public AdvanceSchedule getAdvancedSchedule() {
        return advancedSchedule;
    }

    public void setAdvancedSchedule(AdvanceSchedule advancedSchedule) {
        this.advancedSchedule = advancedSchedule;
    }

    public void setSessionType(long sessionType) {
        this.sessionType = sessionType;
    }

    public void setBackupLocationInfo(BackupLocationInfo backupLocationInfo) {
        this.backupLocationInfo = backupLocationInfo;
    }

    public void setEncryptPasswd(String encryptPasswd) {
        this.encryptPasswd = encryptPasswd;
    }

    public List<ARTarget> getArTargetList() {
        return arTargetList;
    }

    public void setArTargetList(List<ARTarget> arTargetList) {
        this.arTargetList = arTargetList;
    }

    public void setServerScriptAfterJob(String serverScriptAfterJob) {
        this.serverScriptAfterJob = serverScriptAfterJob;
    }

    public void setTargetScriptReadyForUseJob(String targetScriptReadyForUseJob) {
        this.targetScriptReadyForUseJob = targetScriptReadyForUseJob;
    }

    public void setVmRestoreTarget(VirtualMachineRestoreTarget vmRestoreTarget) {
        this.vmRestoreTarget = vmRestoreTarget;
    }
}
