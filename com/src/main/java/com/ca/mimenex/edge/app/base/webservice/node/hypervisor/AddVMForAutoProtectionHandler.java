/*
 * Handles a hypervisor notification that VMs were added under a container covered by the plan in
 * policyId. prepare walks the reported VMs, rebuilds the vSphere entity chain between the
 * container and each VM from its MoRef path, and saves each VM as a node. It also decides which
 * other plans must be undeployed or redeployed because a VM was already protected elsewhere.
 * Results go into the base class's shared lists: resultList for rejected VMs, and unDeployPolicy
 * and deployPolicy for later plan changes. Saved VMs are verified in one batch, then this plan is
 * queued for deployment on the container.
 */
package com.ca.mimenex.edge.app.base.webservice.node.hypervisor;

import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeInfo;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeResponseInfo;
import com.ca.arcflash.webservice.data.vsphere.VMInfo;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.common.StringUtil;
import com.ca.mimenex.edge.app.base.webservice.contract.node.DiscoveryVirtualMachineInfo;
import com.ca.mimenex.edge.app.base.webservice.contract.node.DiscoveryVmwareEntityInfo;
import com.ca.mimenex.edge.app.base.webservice.contract.node.HypervisorPolicyMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyContainerMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyDeployNodeType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyHostMap;
import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityMap;
import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityRelationType;
import com.ca.mimenex.edge.app.base.webservice.node.NodeEsxServiceImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

class AddVMForAutoProtectionHandler extends BaseNotifyForAutoProtectionHandler
{
	AddVMForAutoProtectionHandler(HypervisorEntityChangeInfo vmwareEntityChangeInfo, NodeEsxServiceImpl nodeEsxService)
	{
		super(vmwareEntityChangeInfo, nodeEsxService);
	}

	@Override
	void prepare() throws EdgeServiceFault
	{
		// A null or empty VM list yields one NULL_PARAMS result with an empty UUID and returns
		// before anything is queued, including this plan's deployment.
		if (CollectionUtils.isEmpty(vmInfoList))
		{
			logger.warn("addVMForAutoProtection failed, VM_Infos are null, containerId : " + containerId);
			resultList.add(new HypervisorEntityChangeResponseInfo(groupUuid, "", HypervisorEntityChangeResponseInfo.ChangeResponseStatus.NULL_PARAMS, hypervisorType));
			return;
		}

		// Maps MoRef id to entity for everything under the server; adding the server itself lets a
		// path segment naming the server resolve, which matters when the container is the server.
		Map<String, VsphereEntityMap> childMap = esxService.getAllChildMorIDByRoot(serverId);
		VsphereEntityMap entityMap = new VsphereEntityMap();
		entityMap.setEntityId(serverId);
		entityMap.setMorId(serverMorId);
		childMap.put(serverMorId, entityMap);
		List<Integer> vmHostIdsForVerify = new ArrayList<Integer>();
		for (VMInfo detailInfo : vmInfoList)
		{			
			String vmInstanceUUID = detailInfo.getVmInstanceUUID();
			if (vmInstanceUUID != null && !vmInstanceUUID.equalsIgnoreCase(""))
			{
				logger.info("addVMForAutoProtection, vmInstanceUUID : " + vmInstanceUUID);

				// The chain starts at the container; with no MoRef path, the VM is linked directly
				// to the container.
				int relationEsxId = containerId;
				Set<Integer> esxIdByPath = new HashSet<Integer>();
				if (!StringUtil.isEmptyOrNull(detailInfo.getVmMorIDPath()))
				{
					String[] morIds = detailInfo.getVmMorIDPath().split("\\\\");

					// Example for path s\dc\f1\f2 where dc is the container: s and dc are only
					// recorded in esxIdByPath, checkPath turns true at dc, and f1 and f2 go into
					// esxIds in path order. The check runs before the flag is set, so the
					// container itself is not added, and unknown or empty segments are ignored.
					boolean checkPath = false;
					List<Integer> esxIds = new ArrayList<Integer>();
					for (String morId : morIds)
					{
						if (!StringUtil.isEmptyOrNull(morId) && childMap.containsKey(morId) )
						{											
							if (checkPath)
							{
								esxIds.add(childMap.get(morId).getEntityId());
							}
							
							if (childMap.get(morId).getEntityId() == containerId)
							{
								checkPath = true;
							}

							esxIdByPath.add(childMap.get(morId).getEntityId());
						}
					}

					// The container never appeared in the path, so the VM is reported as
					// INVALID_VM_MORID_PATH and is neither saved nor verified.
					if (!checkPath)
					{
						logger.warn("addVMForAutoProtection failed, container is not belong to vm moridPath, containerId : " + containerId + ", morId path :"
								+ detailInfo.getVmMorIDPath());
						resultList.add(new HypervisorEntityChangeResponseInfo(groupUuid, vmInstanceUUID,
								HypervisorEntityChangeResponseInfo.ChangeResponseStatus.INVALID_VM_MORID_PATH, hypervisorType));
						continue;
					}

					// Links each entity below the container to its predecessor: f1 to the
					// container, then f2 to f1, leaving relationEsxId at f2 for the VM itself.
					for (int esxId : esxIds)
					{
						esxDao.as_edge_vsphere_entity_map_update(esxId, relationEsxId, VsphereEntityRelationType.immediate.ordinal());
						relationEsxId = esxId;
					}
				}

				DiscoveryVmwareEntityInfo info = new DiscoveryVmwareEntityInfo();						
				DiscoveryVirtualMachineInfo vmInfo = new DiscoveryVirtualMachineInfo();
				vmInfo.setVmName(detailInfo.getVmName());
				vmInfo.setVmUuid(detailInfo.getVmUUID());
				// Host name and IP are kept only for powered-on VMs; otherwise empty strings are
				// stored.
				vmInfo.setVmHostName(detailInfo.isPowerState() ? detailInfo.getVmHostName() : "");
				vmInfo.setVmInstanceUuid(detailInfo.getVmInstanceUUID());
				vmInfo.setVmEsxHost(detailInfo.getVmEsxHost());
				vmInfo.setVmEsxSocketCount(detailInfo.getCpuSocketCount());
				vmInfo.setVmEsxEssential(detailInfo.isEssentialLicense());
				vmInfo.setVmXPath(detailInfo.getVmVMX());
				vmInfo.setVmGuestOS(detailInfo.getVmGuestOS());
				vmInfo.setVmIP(detailInfo.isPowerState() ? detailInfo.getVmIP() : "");
				vmInfo.setbRunning(detailInfo.isPowerState());
				// Windows is inferred from the guest OS string containing "Microsoft".
				vmInfo.setWindowsOS(detailInfo.getVmGuestOS() != null && detailInfo.getVmGuestOS().contains("Microsoft") ? true : false);
				vmInfo.setVmConnectionState(detailInfo.getConnectionState());
				vmInfo.setManagedByVCloud(detailInfo.isManagedByVCloud());
				info.setVMInfo(vmInfo);

				// The returned host id is collected for the batch verification after the loop.
				int hostId = esxService.saveVmwareVmToDB(info, gatewayId);
				vmHostIdsForVerify.add(hostId);

				// The VM's entity gets an immediate link to the last entity in its chain and a
				// child_parent link straight to the server.
				esxDao.as_edge_vsphere_entity_map_update(info.getEsxId(), relationEsxId, VsphereEntityRelationType.immediate.ordinal());
				esxDao.as_edge_vsphere_entity_map_update(info.getEsxId(), serverId, VsphereEntityRelationType.child_parent.ordinal());

				PolicyHostMap policyHostMap = policyService.getPolicyHostMapByHostId(hostId);
				// No map or a plan id of 0 means the VM is not yet protected, so nothing is
				// undeployed.
				if (policyHostMap != null && policyHostMap.getPolicyid() != 0)
				{
					//policy id is different means vm is protected by other plan
					if (policyId != policyHostMap.getPolicyid())
					{
						logger.warn("addVMForAutoProtection, vm is protected by other plan, vmHostId : " + hostId + ", planId :" + policyHostMap.getPolicyid());
						// When the other plan was deployed through ESX containers and the path is
						// known, each of that plan's containers on this VM's path is queued for
						// undeploy. Each container off the path queues a redeploy of that plan
						// with entity id 0. The VM itself is then undeployed from that plan with
						// the special-task flag set.
						if (policyHostMap.getNodeDeployType() == PolicyDeployNodeType.CONTAINER_ESX.getValue() && !StringUtil.isEmptyOrNull(detailInfo.getVmMorIDPath()))
						{
							List<PolicyContainerMap> containers = policyService.getPolicyContainerMapByPolicyId(policyHostMap.getPolicyid());

							for (PolicyContainerMap container : containers)
							{
								if (esxIdByPath.contains(container.getContainerId()))
								{
									HypervisorPolicyMap policyMap = new HypervisorPolicyMap();
									policyMap.setPolicyId(policyHostMap.getPolicyid());
									policyMap.setEntityId(container.getContainerId());
									policyMap.setContainer(true);
									policyMap.setEntityUUID(groupUuid);
									unDeployPolicy.add(policyMap);
								}
								else
								{
									HypervisorPolicyMap policyMap = new HypervisorPolicyMap();
									policyMap.setPolicyId(policyHostMap.getPolicyid());
									policyMap.setEntityId(0);
									deployPolicy.add(policyMap);
								}
							}

							HypervisorPolicyMap policyMap = new HypervisorPolicyMap();
							policyMap.setPolicyId(policyHostMap.getPolicyid());
							policyMap.setEntityId(hostId);
							policyMap.setContainer(false);
							policyMap.setEntityUUID(vmInstanceUUID);
							policyMap.setUndeploySpecialTaskFlag(true);
							unDeployPolicy.add(policyMap);
						}
						else if (policyHostMap.getNodeDeployType() == PolicyDeployNodeType.NODE.getValue())
						{
							HypervisorPolicyMap policyMap = new HypervisorPolicyMap();
							policyMap.setPolicyId(policyHostMap.getPolicyid());
							policyMap.setEntityId(hostId);
							policyMap.setContainer(false);
							policyMap.setEntityUUID(vmInstanceUUID);
							unDeployPolicy.add(policyMap);
						}
					}
				}
			}
			else
			{
				logger.warn("addVMForAutoProtection failed, vmInstanceUUID is null, containerId : " + containerId);
				resultList.add(new HypervisorEntityChangeResponseInfo(groupUuid, "", HypervisorEntityChangeResponseInfo.ChangeResponseStatus.NULL_PARAMS,
						hypervisorType));
			}
		}		
		
		// Copies the ids into an int array for one verifyVMs call; VMs rejected above are not
		// included.
		if(!vmHostIdsForVerify.isEmpty())
		{
			int[] vmNodeIDs = new int[vmHostIdsForVerify.size()];
			for(int i =0 ; i < vmHostIdsForVerify.size() ; i++)
			{
				vmNodeIDs[i] = vmHostIdsForVerify.get(i);
			}
			nodeService.verifyVMs(vmNodeIDs);
		}

		// Queued even when every VM was rejected, as long as the VM list was non-empty.
		HypervisorPolicyMap policyMap = new HypervisorPolicyMap();
		policyMap.setPolicyId(policyId);
		policyMap.setEntityId(containerId);
		policyMap.setContainer(true);
		policyMap.setEntityUUID(groupUuid);
		deployPolicy.add(policyMap);
	}
}
