/*
 * Marks each listed VM as excluded from an auto-protected group's plan. Each VM is resolved to a
 * host id by instance UUID. In one transaction, an exclude entry is saved for its ESX id and its
 * policy-host mapping is removed. The VM is then queued for a special-task undeploy. The code uses
 * state inherited from BaseNotifyForAutoProtectionHandler and fills the inherited resultList,
 * unDeployPolicy and deployPolicy, which NotifyForAutoProtectionHandlerBuilder merges once prepare
 * returns. Unlike the delete handler, it leaves the host's vSphere entity mapping untouched.
 */
package com.ca.mimenex.edge.app.base.webservice.node.hypervisor;

import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.ca.arcflash.instantvm.HypervisorType;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeInfo;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeResponseInfo;
import com.ca.arcflash.webservice.data.vsphere.VMInfo;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.node.HypervisorPolicyMap;
import com.ca.mimenex.edge.app.base.webservice.node.NodeEsxServiceImpl;

import org.apache.commons.collections.CollectionUtils;

/**
 * ExcludeVMForAutoProtectionHandler class use to process the logic of group status change, the groups is auto-protection
 *
 */
public class ExcludeVMForAutoProtectionHandler extends BaseNotifyForAutoProtectionHandler {
    
    /**
     * Constructor
     */
    ExcludeVMForAutoProtectionHandler(HypervisorEntityChangeInfo hypervisorEntityChangeInfo, NodeEsxServiceImpl esxServiceImpl){
        super (hypervisorEntityChangeInfo, esxServiceImpl);
    }
    
    /**
     * prepare deploy or undeploy policies or add results.
     */
    @Override
    void prepare() throws EdgeServiceFault {
        // A null or empty VM list gives a single NULL_PARAMS result and returns before the
        // container deploy entry is queued.
        if (CollectionUtils.isEmpty(vmInfoList)) {
            logger.warn("ExcludeVMForAutoProtectionHandler failed, VM_Infos are null, containerId : " + containerId);
            resultList.add(new HypervisorEntityChangeResponseInfo(groupUuid, "", HypervisorEntityChangeResponseInfo.ChangeResponseStatus.NULL_PARAMS, hypervisorType));
            return;
        }
        for (VMInfo detailInfo : vmInfoList) {
            String vmInstanceUUID = detailInfo.getVmInstanceUUID();
            // Only this VM is reported as NULL_PARAMS with an empty UUID; the rest of the list is
            // still processed.
            if (vmInstanceUUID == null || vmInstanceUUID.equalsIgnoreCase("")) {
                logger.warn("ExcludeVMForAutoProtectionHandler failed, vmInstanceUUID is null, containerId : " + containerId);
                resultList.add(new HypervisorEntityChangeResponseInfo(groupUuid, "", HypervisorEntityChangeResponseInfo.ChangeResponseStatus.NULL_PARAMS, hypervisorType));
                continue;
            }
            logger.info("ExcludeVMForAutoProtectionHandler, vmInstanceUUID : " + vmInstanceUUID);
            // hostids[0] is written by the DAO; if it stays 0, no host matches the UUID and
            // NOT_FIND_VM is reported.
            int[] hostids = new int[1];
            hostMgrDao.as_edge_host_vm_by_instanceUUID(vmInstanceUUID, hostids);
            if (hostids[0] == 0) {
                logger.warn("ExcludeVMForAutoProtectionHandler failed, VM_Info is null, vmInstanceUUID : " + vmInstanceUUID);
                resultList.add(new HypervisorEntityChangeResponseInfo(groupUuid, vmInstanceUUID, HypervisorEntityChangeResponseInfo.ChangeResponseStatus.NOT_FIND_VM,
                        hypervisorType));
            } else {
                // The ESX id is looked up outside the transaction. A result of 0 counts as not
                // found: only a warning is logged and no exclude entry is saved, but the mapping
                // removal below still runs.
                int esxId = esxService.getEsxIdByHostId(hostids[0]);
                // The exclude save and the mapping removal share one transaction, so an exception
                // rolls back both. The error is only logged, and the VM is still queued for
                // undeploy.
                try {
                    EntityManagerHelper.beginTransaction();
                    if (esxId != 0) {
                        policyService.saveExcludeMap(esxId, policyId, HypervisorType.VMWARE.ordinal());
                    } else {
                        logger.warn("ExcludeVMForAutoProtectionHandler can not get EsxId by hostId : " + hostids[0] + ", vmInstanceUUID : " + vmInstanceUUID);
                    }
                    policyService.deletePolicyHostMapForAutoProtection(policyId, hostids[0], HypervisorType.VMWARE.ordinal(), true);
                    EntityManagerHelper.commitTransaction();
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    EntityManagerHelper.rollbackTransaction();
                } finally {
                    EntityManagerHelper.closeEntityManager();
                }
                // The special-task flag routes this entry to unassignPolicyTaskForAutoProtection
                // in the builder.
                HypervisorPolicyMap policyMap = new HypervisorPolicyMap();
                policyMap.setPolicyId(policyId);
                policyMap.setEntityId(hostids[0]);
                policyMap.setContainer(false);
                policyMap.setEntityUUID(vmInstanceUUID);
                policyMap.setUndeploySpecialTaskFlag(true);
                unDeployPolicy.add(policyMap);
            }
        }
        // The group container is queued for deploy once per call. A containerId of 0 makes the
        // builder redeploy the plan instead.
        HypervisorPolicyMap policyMap = new HypervisorPolicyMap();
        policyMap.setPolicyId(policyId);
        policyMap.setEntityId(containerId);
        policyMap.setContainer(true);
        policyMap.setEntityUUID(groupUuid);
        deployPolicy.add(policyMap);
    }
}
