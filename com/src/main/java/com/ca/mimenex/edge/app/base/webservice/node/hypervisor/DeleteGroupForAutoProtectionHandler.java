/*
 * Builds the undeploy list for removing a VM group from auto protection. prepare adds one
 * container entry for the group, then one entry per VM the container currently holds; every entry
 * carries the policyId set beforehand. Only the VM entries are flagged for the special undeploy
 * task. The base constructor must already have resolved containerId.
 */
package com.ca.mimenex.edge.app.base.webservice.node.hypervisor;

import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeInfo;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.node.EdgeEsxVmInfo;
import com.ca.mimenex.edge.app.base.webservice.contract.node.HypervisorPolicyMap;
import com.ca.mimenex.edge.app.base.webservice.node.NodeEsxServiceImpl;

import java.util.List;

class DeleteGroupForAutoProtectionHandler extends BaseNotifyForAutoProtectionHandler
{

    DeleteGroupForAutoProtectionHandler(HypervisorEntityChangeInfo hypervisorEntityChangeInfo, NodeEsxServiceImpl esxServiceImpl)
    {
        super(hypervisorEntityChangeInfo, esxServiceImpl);
    }

    @Override
    void prepare() throws EdgeServiceFault
    {
        logger.info("deleteGroupForAutoProtection, groupUuid : " + this.groupUuid);

        // Container entry: keyed by the resolved containerId and the group UUID, and marked as a
        // container.
        HypervisorPolicyMap policyMap = new HypervisorPolicyMap();
        policyMap.setPolicyId(policyId);
        policyMap.setEntityId(this.containerId);
        policyMap.setContainer(true);
        policyMap.setEntityUUID(this.groupUuid);

        unDeployPolicy.add(policyMap);

        //remove all the VMs in the container at the same time
        List<EdgeEsxVmInfo> vmList = esxService.getVMListByContainer(this.containerId);
        // A null or empty VM list leaves just the container entry in unDeployPolicy.
        if(vmList == null || vmList.isEmpty())
        {
            return;
        }

        for(EdgeEsxVmInfo vmInfo : vmList)
        {
            HypervisorPolicyMap vmPolicyMap = new HypervisorPolicyMap();
            vmPolicyMap.setPolicyId(policyId);
            // A VM entry uses the VM's host id and instance UUID; only these entries, not the
            // container entry, get the special-task flag.
            vmPolicyMap.setEntityId(vmInfo.getHostId());
            vmPolicyMap.setContainer(false);
            vmPolicyMap.setEntityUUID(vmInfo.getVmInstanceUuid());
            vmPolicyMap.setUndeploySpecialTaskFlag(true);
            unDeployPolicy.add(vmPolicyMap);
        }
    }

}
