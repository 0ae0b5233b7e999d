/*
 * Detaches each listed VM from an auto-protected group's plan. Each VM is resolved to a host id by
 * instance UUID, and its vSphere entity mapping is adjusted or removed. Its policy-host mapping is
 * dropped in its own transaction, and the VM is queued for a special-task undeploy. The code reads
 * state inherited from BaseNotifyForAutoProtectionHandler (vmInfoList, containerId, serverId,
 * groupUuid, policyId). It fills the inherited resultList, unDeployPolicy and deployPolicy, which
 * NotifyForAutoProtectionHandlerBuilder merges and acts on after prepare returns.
 */
package com.ca.mimenex.edge.app.base.webservice.node.hypervisor;

import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.ca.arcflash.instantvm.HypervisorType;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeInfo;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeResponseInfo;
import com.ca.arcflash.webservice.data.vsphere.VMInfo;
import com.ca.mimenex.edge.app.base.appdaos.EdgeEsx;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.node.HypervisorPolicyMap;
import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityRelationType;
import com.ca.mimenex.edge.app.base.webservice.node.NodeEsxServiceImpl;

import org.apache.commons.collections.CollectionUtils;

/**
 * DeleteVMForAutoProtectionHandler class use to process the logic of group status change, the groups is auto-protection
 *
 */
class DeleteVMForAutoProtectionHandler extends BaseNotifyForAutoProtectionHandler {
    
    /**
     * Constructor
     */
    DeleteVMForAutoProtectionHandler(HypervisorEntityChangeInfo hypervisorEntityChangeInfo, NodeEsxServiceImpl esxServiceImpl){
        super (hypervisorEntityChangeInfo, esxServiceImpl);
    }
    
    /**
     * prepare deploy or undeploy policies or add results.
     */
    @Override
    void prepare() throws EdgeServiceFault {
        // A null or empty VM list yields one NULL_PARAMS result with an empty UUID and queues
        // nothing, not even the container deploy at the end.
        if (CollectionUtils.isEmpty(vmInfoList)) {
            logger.warn("deleteVMForAutoProtection failed, VM_Infos are null, containerId : " + containerId);
            resultList.add(new HypervisorEntityChangeResponseInfo(groupUuid, "", HypervisorEntityChangeResponseInfo.ChangeResponseStatus.NULL_PARAMS, hypervisorType));
            return;
        }
        for (VMInfo detailInfo : vmInfoList) {
            String vmInstanceUUID = detailInfo.getVmInstanceUUID();
            // A missing or empty UUID adds a NULL_PARAMS result for that VM only, and the loop
            // continues with the remaining VMs.
            if (vmInstanceUUID == null || vmInstanceUUID.equalsIgnoreCase("")) {
                logger.warn("deleteVMForAutoProtection failed, vmInstanceUUID is null, containerId : " + containerId);
                resultList.add(new HypervisorEntityChangeResponseInfo(groupUuid, "", HypervisorEntityChangeResponseInfo.ChangeResponseStatus.NULL_PARAMS, hypervisorType));
                continue;
            }
            logger.info("deleteVMForAutoProtection, vmInstanceUUID : " + vmInstanceUUID);
            // The DAO fills hostids[0] as an out parameter; 0 means no host record matches the
            // UUID, reported as NOT_FIND_VM.
            int[] hostids = new int[1];
            hostMgrDao.as_edge_host_vm_by_instanceUUID(vmInstanceUUID, hostids);
            if (hostids[0] == 0) {
                logger.warn("addOrDeleteVMForAutoProtection deleteVMForAutoProtection failed, VM_Info is null, vmInstanceUUID : " + vmInstanceUUID);
                resultList.add(new HypervisorEntityChangeResponseInfo(groupUuid, vmInstanceUUID, HypervisorEntityChangeResponseInfo.ChangeResponseStatus.NOT_FIND_VM, hypervisorType));
            } else {
                EdgeEsx esxEntity = esxService.getEsxEntityByHostId(hostids[0]);
                if (esxEntity != null) {
                    // When serverId equals containerId, the host's visibility is set to -1 and its
                    // immediate entity map row is deleted; otherwise that mapping is repointed to
                    // serverId. Both are skipped when no ESX entity exists for the host, but the
                    // policy mapping below is still removed.
                    if (serverId == containerId) {
                        hostMgrDao.as_edge_host_set_visible(hostids[0], -1);
                        esxDao.as_edge_vsphere_entity_map_delete(esxEntity.getId(), VsphereEntityRelationType.immediate.ordinal());
                    } else {
                        esxDao.as_edge_vsphere_entity_map_update(esxEntity.getId(), serverId, VsphereEntityRelationType.immediate.ordinal());
                    }
                }
                
                // A failure here is logged and rolled back but not rethrown, so the VM is still
                // queued for undeploy and the loop goes on. The finally block closes the entity
                // manager on every path.
                try {
                    EntityManagerHelper.beginTransaction();
                    policyService.deletePolicyHostMapForAutoProtection(policyId, hostids[0], HypervisorType.VMWARE.ordinal(), true);
                    EntityManagerHelper.commitTransaction();
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    EntityManagerHelper.rollbackTransaction();
                } finally {
                    EntityManagerHelper.closeEntityManager();
                }
                // The special-task flag makes the builder send this entry to
                // unassignPolicyTaskForAutoProtection rather than unassignPolicy.
                HypervisorPolicyMap policyMap = new HypervisorPolicyMap();
                policyMap.setPolicyId(policyId);
                policyMap.setEntityId(hostids[0]);
                policyMap.setContainer(false);
                policyMap.setEntityUUID(vmInstanceUUID);
                policyMap.setUndeploySpecialTaskFlag(true);
                unDeployPolicy.add(policyMap);
            }
        }
        // Added once after all VMs, even if every VM failed. If containerId is 0, the builder
        // routes this entry to redeployPolicies instead of assignUnifiedPolicy.
        HypervisorPolicyMap policyMap = new HypervisorPolicyMap();
        policyMap.setPolicyId(policyId);
        policyMap.setEntityId(containerId);
        policyMap.setContainer(true);
        policyMap.setEntityUUID(groupUuid);
        deployPolicy.add(policyMap);
    }
}
