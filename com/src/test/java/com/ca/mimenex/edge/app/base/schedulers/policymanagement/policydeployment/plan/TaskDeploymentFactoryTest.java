/*
 * Checks which deployment handlers and batch preprocessors TaskDeploymentFactory picks. Handlers
 * come from the configurations set on a plan, with one per AR setting. A plan with several backup
 * configurations gets only the handler of the one that takes precedence. Preprocessors come from a
 * batch of tasks according to each task's entity type and content flag bits, and their order
 * differs from the batch order.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryTestInfo;
import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentBaseTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentTask;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.AssuredRecoveryTaskConfiguration;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.BackupConfiguration;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.CifsBackupConfiguration;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.ConversionConfiguration;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.LinuxBackupSetting;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.Office365BackupConfiguration;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.PlanTaskType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TaskDeploymentFactoryTest {

    /**
     * Compares runtime classes, so an assertion checks both which handlers are made and in what
     * order.
     */
    private static List<Class<?>> classes(List<?> handlers) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Object handler : handlers) {
            classes.add(handler.getClass());
        }
        return classes;
    }

    private static PolicyDeploymentBaseTask task(PolicyDeploymentBaseTask.EntityType entityType, PlanTaskType... types) {
        PolicyDeploymentTask task = new PolicyDeploymentTask();
        task.setEntityType(entityType);
        for (PlanTaskType type : types) {
            // Each type sets bit 1 << ordinal, OR-ed into the existing flag so several types
            // combine in one task.
            task.setContentFlag(task.getContentFlag() | 1 << type.ordinal());
        }
        return task;
    }

    private static AssuredRecoveryTaskConfiguration arTest() {
        AssuredRecoveryTaskConfiguration configuration = new AssuredRecoveryTaskConfiguration();
        configuration.setTestInfo(new AssuredRecoveryTestInfo());
        return configuration;
    }

    @Test
    void handlersFollowThePlanContentAndPreprocessorsTheBatch() {
        UnifiedPolicy vSphere = new UnifiedPolicy();
        vSphere.setVSphereBackupConfiguration(new VSphereBackupConfiguration());
        vSphere.setConversionConfiguration(new ConversionConfiguration());
        vSphere.setAssuredRecoveryTaskSettings(Arrays.asList(arTest(), arTest()));
        // vSphere backup, then conversion, then one AR handler per AR setting, so two settings
        // give two handlers.
        assertEquals(Arrays.asList(VSphereBackupTaskDeployment.class, VSBTaskDeployment.class, AssuredRecoveryTestTaskDeployment.class,
                AssuredRecoveryTestTaskDeployment.class), classes(TaskDeploymentFactory.create(vSphere)));
        vSphere.setProtectedContainerResources(Arrays.asList(7));
        // A protected container resource, here 7, switches the first handler to the
        // auto-protection variant.
        assertEquals(VSphereBackupAutoProtectionTaskDeployment.class, TaskDeploymentFactory.create(vSphere).get(0).getClass());

        UnifiedPolicy plan = new UnifiedPolicy();
        plan.setBackupConfiguration(new BackupConfiguration());
        assertEquals(Arrays.asList(D2DBackupTaskDeployment.class), classes(TaskDeploymentFactory.create(plan)));
        plan.setCifsBackupConfiguration(new CifsBackupConfiguration());
        // The backup configuration stays set, yet only the CIFS handler is made. Each following
        // line adds one more configuration and the newest one wins, which gives the precedence
        // Linux over Office 365 over CIFS over agent backup.
        assertEquals(Arrays.asList(CIFSBackupTaskDeployment.class), classes(TaskDeploymentFactory.create(plan)));
        plan.setOffice365BackupConfiguration(new Office365BackupConfiguration());
        assertEquals(Arrays.asList(Office365BackupTaskDeployment.class), classes(TaskDeploymentFactory.create(plan)));
        plan.setLinuxBackupsetting(new LinuxBackupSetting());
        assertEquals(Arrays.asList(LinuxBackupTaskDeployment.class), classes(TaskDeploymentFactory.create(plan)));

        // A CIFS node task, an ESX auto-protection task with vSphere backup and AR, and a Linux
        // node task.
        List<PolicyDeploymentBaseTask> batch = Arrays.asList(task(PolicyDeploymentBaseTask.EntityType.NODE, PlanTaskType.CIFS),
                task(PolicyDeploymentBaseTask.EntityType.AUTO_PROTECTION_ESX, PlanTaskType.WindowsVMBackup, PlanTaskType.AssuredRecovery),
                task(PolicyDeploymentBaseTask.EntityType.NODE, PlanTaskType.LinuxBackup));
        // The Linux preprocessor comes first and the CIFS one third, although the CIFS task leads
        // the batch. The ESX task alone carries the AR bit, so it accounts for both the
        // auto-protection and the AR preprocessors.
        assertEquals(Arrays.asList(LinuxBackupTaskDeployment.class, VSphereBackupAutoProtectionTaskDeployment.class, CIFSBackupTaskDeployment.class,
                AssuredRecoveryTestTaskDeployment.class), classes(TaskDeploymentFactory.createTaskPreprocessors(batch)));
    }
}
