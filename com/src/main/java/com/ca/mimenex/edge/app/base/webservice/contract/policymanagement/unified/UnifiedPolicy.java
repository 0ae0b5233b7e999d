/*
 * Maps one plan row: identity, names, status, a contentFlag bitmap of PlanTaskType bits, and one
 * field per task kind. Each task configuration is a @Lob object, so the provider stores it whole
 * in the row and reads it back whole. The list fields are typed ArrayList rather than List because
 * such a column needs a Serializable type, and List itself is not. contentFlag tells which of the
 * task fields are in use.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified;

import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * A plan. Its task configurations are kept serialized in the plan's row.
 */
@Entity
@Table(name = "as_edge_policy")
public class UnifiedPolicy {

    /**
     * Assigned by the database on insert; a new, unsaved plan reads 0, and there is no setter.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;

    private String uuid;

    private String name;

    /** PlanTaskType bits of the tasks the plan holds. */
    private int contentFlag;

    private PlanStatus status;

    @Lob
    private VSphereBackupConfiguration vSphereBackupConfiguration;

    /** Ids of the auto-protected containers (e.g. ESX servers) the plan protects. */
    @Lob
    private ArrayList<Integer> protectedContainerResources;

    @Lob
    private LinuxBackupSetting linuxBackupsetting;

    @Lob
    private Office365BackupConfiguration office365BackupConfiguration;

    @Lob
    private CifsBackupConfiguration cifsBackupConfiguration;

    @Lob
    private BackupConfiguration backupConfiguration;

    @Lob
    private ConversionConfiguration conversionConfiguration;

    @Lob
    private ArrayList<AssuredRecoveryTaskConfiguration> assuredRecoveryTaskSettings;

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * For example, a plan with WindowsD2DBackup (ordinal 0) and AssuredRecovery (ordinal 5) holds
     * 1 | 32 = 33.
     */
    public int getContentFlag() {
        return contentFlag;
    }

    public void setContentFlag(int contentFlag) {
        this.contentFlag = contentFlag;
    }

    public PlanStatus getStatus() {
        return status;
    }

    public VSphereBackupConfiguration getVSphereBackupConfiguration() {
        return vSphereBackupConfiguration;
    }

    public void setVSphereBackupConfiguration(VSphereBackupConfiguration vSphereBackupConfiguration) {
        this.vSphereBackupConfiguration = vSphereBackupConfiguration;
    }

    /**
     * Returns the stored list itself, so adding to it changes the plan's in-memory state; it may
     * be null.
     */
    public List<Integer> getProtectedContainerResources() {
        return protectedContainerResources;
    }

    /**
     * Copies into a new ArrayList, so later changes to the caller's list do not reach the plan;
     * null stays null.
     */
    public void setProtectedContainerResources(List<Integer> protectedContainerResources) {
        this.protectedContainerResources = protectedContainerResources == null ? null : new ArrayList<Integer>(protectedContainerResources);
    }

    public LinuxBackupSetting getLinuxBackupsetting() {
        return linuxBackupsetting;
    }

    public void setLinuxBackupsetting(LinuxBackupSetting linuxBackupsetting) {
        this.linuxBackupsetting = linuxBackupsetting;
    }

    public Office365BackupConfiguration getOffice365BackupConfiguration() {
        return office365BackupConfiguration;
    }

    public void setOffice365BackupConfiguration(Office365BackupConfiguration office365BackupConfiguration) {
        this.office365BackupConfiguration = office365BackupConfiguration;
    }

    public CifsBackupConfiguration getCifsBackupConfiguration() {
        return cifsBackupConfiguration;
    }

    public void setCifsBackupConfiguration(CifsBackupConfiguration cifsBackupConfiguration) {
        this.cifsBackupConfiguration = cifsBackupConfiguration;
    }

    public BackupConfiguration getBackupConfiguration() {
        return backupConfiguration;
    }

    public void setBackupConfiguration(BackupConfiguration backupConfiguration) {
        this.backupConfiguration = backupConfiguration;
    }

    public ConversionConfiguration getConversionConfiguration() {
        return conversionConfiguration;
    }

    public void setConversionConfiguration(ConversionConfiguration conversionConfiguration) {
        this.conversionConfiguration = conversionConfiguration;
    }

    public List<AssuredRecoveryTaskConfiguration> getAssuredRecoveryTaskSettings() {
        return assuredRecoveryTaskSettings;
    }

    /**
     * Same copy rule as setProtectedContainerResources: a fresh ArrayList, or null for null.
     */
    public void setAssuredRecoveryTaskSettings(List<AssuredRecoveryTaskConfiguration> assuredRecoveryTaskSettings) {
        this.assuredRecoveryTaskSettings = assuredRecoveryTaskSettings == null ? null
                : new ArrayList<AssuredRecoveryTaskConfiguration>(assuredRecoveryTaskSettings);
    }

    // --- assured-recovery test task ---

    /** The plan's uuid across consoles, which agents know the plan by. */
    private String globalUUID;

    /**
     * There is no setter, so the value comes only from the stored row, and it is false for a new
     * plan.
     */
    private boolean enable;

    /**
     * Stored serialized in the row like the other task settings.
     */
    @Lob
    private MspServerReplicationSettings mspServerReplicationSettings;

    public String getGlobalUUID() {
        return globalUUID;
    }

    public void setGlobalUUID(String globalUUID) {
        this.globalUUID = globalUUID;
    }

    public boolean isEnable() {
        return enable;
    }

    public MspServerReplicationSettings getMspServerReplicationSettings() {
        return mspServerReplicationSettings;
    }

    public void setMspServerReplicationSettings(MspServerReplicationSettings mspServerReplicationSettings) {
        this.mspServerReplicationSettings = mspServerReplicationSettings;
    }
}
