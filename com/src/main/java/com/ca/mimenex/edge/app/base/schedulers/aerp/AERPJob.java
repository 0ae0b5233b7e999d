package com.ca.mimenex.edge.app.base.schedulers.aerp;

import com.mimenex.cserp.entitlements.entitlementReg.beans.UsageDetails;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;

import org.json.JSONObject;

/**
 * Gathers what the console reports of its use to the entitlement service.
 */
public class AERPJob {

    private static final String COUNT_NODES = "SELECT COUNT(h) FROM EdgeHost h WHERE h.isVisible = 1 AND h.vmInstanceUuid IS ";

    /**
     * The console's licence usage summary, from the nodes it manages: the physical machines and the
     * virtual machines (nodes with a VM instance uuid), as counts and as the summary object.
     */
    public UsageDetails getLicenseUsageSummaryObjectForConsole(UsageDetails usageDetails) {
        long physical = EntityManagerHelper.inTransaction(() -> EntityManagerHelper.getEntityManager().createQuery(COUNT_NODES + "NULL", Long.class).getSingleResult());
        long virtual = EntityManagerHelper.inTransaction(() -> EntityManagerHelper.getEntityManager().createQuery(COUNT_NODES + "NOT NULL", Long.class).getSingleResult());
        usageDetails.setPhysicalServers(String.valueOf(physical));
        usageDetails.setVirtualServers(String.valueOf(virtual));
        usageDetails.setUsageSummaryObject(new JSONObject().put("physicalMachines", physical).put("virtualMachines", virtual).toString());
        return usageDetails;
    }
}
