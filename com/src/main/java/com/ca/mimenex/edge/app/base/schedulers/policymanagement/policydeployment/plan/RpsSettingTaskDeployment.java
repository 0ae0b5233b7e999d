package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.appdaos.IEdgePlanDestinationMapDao;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFaultBean;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PlanDestinationMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.mimenex.edge.app.node.dao.IEdgeHostDao;
import com.mimenex.edge.app.node.dao.impl.EdgeHostDaoImpl;
import com.mimenex.edge.app.policy.dao.impl.EdgePlanDestinationMapDaoImpl;
import standin.PlanSettingsServer;

import org.apache.log4j.Logger;

/**
 * The plan's settings on the recovery point servers its tasks write to (plan destinations of
 * type 1).
 */
public class RpsSettingTaskDeployment {
    private static final Logger logger = Logger.getLogger(RpsSettingTaskDeployment.class);

    public static final int DESTINATION_TYPE_RPS = 1;

    public void deleteRpsPolicySettings(UnifiedPolicy plan) throws EdgeServiceFault {
        deletePlanSettings(plan, DESTINATION_TYPE_RPS);
    }

    /**
     * Removes the plan's settings from each server that is a destination of the given type; a
     * destination whose node or server is unknown stops with a fault.
     */
    public static void deletePlanSettings(UnifiedPolicy plan, int destinationType) throws EdgeServiceFault {
        sendPlanSettings(plan, destinationType, false);
    }

    /** Sends the plan's settings to, or removes them from, each destination server of the type. */
    public static void sendPlanSettings(UnifiedPolicy plan, int destinationType, boolean save) throws EdgeServiceFault {
        IEdgePlanDestinationMapDao destinationDao = DaoFactory.getJPADao(EdgePlanDestinationMapDaoImpl.class);
        IEdgeHostDao hostDao = DaoFactory.getJPADao(EdgeHostDaoImpl.class);
        for (PlanDestinationMap destination : destinationDao.queryByPolicyIdAndType(plan.getId(), destinationType)) {
            EdgeHost server = hostDao.findById(destination.getDestinationId());
            PlanSettingsServer remote = server == null ? null : PlanSettingsServer.find(server.getRhostname());
            if (remote == null) {
                throw new EdgeServiceFault(new EdgeServiceFaultBean(EdgeServiceErrorCode.PLAN_DESTINATION_NOT_REACHED, destination.getDestinationId()));
            }
            if (save) {
                remote.savePlanSettings(plan.getUuid(), plan.getName());
            } else {
                remote.removePlanSettings(plan.getUuid());
            }
            logger.info((save ? "sent" : "removed") + " the settings of plan " + plan.getUuid() + " to " + server.getRhostname());
        }
    }
}
