package com.ca.mimenex.edge.app.base;

import com.ca.mimenex.edge.app.base.schedulers.EdgeExecutors;
import com.ca.mimenex.edge.app.base.schedulers.aerp.AERPLicenseSchedulerService;
import com.ca.mimenex.edge.app.base.webservice.linux.QueryCloudLicenseThread;
import com.mimenex.cserp.entitlements.entitlementReg.utility.EntitlementRegisterUtility;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;

/**
 * The console back end's start: opens the database, schedules the licence check at the validation
 * frequency and polls the cloud Linux backup servers' licences, until the process is stopped.
 */
public class EdgeMain {

    public static void main(String[] args) throws Exception {
        EntityManagerHelper.getEntityManager();
        EntityManagerHelper.closeEntityManager();
        String hours = new EntitlementRegisterUtility().getEntitlementFrequencies().get("validationFrequency");
        AERPLicenseSchedulerService.getInstance().submitAERPLicenseCheckJob(Integer.parseInt(hours.trim()));
        EdgeExecutors.getCachedPool().submit(new QueryCloudLicenseThread());
    }
}
