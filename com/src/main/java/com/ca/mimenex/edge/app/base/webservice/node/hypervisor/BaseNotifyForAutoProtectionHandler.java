/*
 * Base for handlers that react to a change notification for a hypervisor VM group. The constructor
 * resolves, in order, the group's container record by UUID, its gateway id and its nearest
 * server-type ancestor; the first lookup that fails appends a response status to resultList and
 * stops, leaving the later fields at their defaults. Callers then set the policy id and the set of
 * protected container ids before using a subclass's prepare, which fills deployPolicy or
 * unDeployPolicy. validateContainer checks the resolved container against that set. Results are
 * read back through the getters.
 */
package com.ca.mimenex.edge.app.base.webservice.node.hypervisor;

import com.ca.arcflash.instantvm.HypervisorType;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeInfo;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeResponseInfo;
import com.ca.arcflash.webservice.data.vsphere.VMInfo;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeEsxDao;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeHostMgrDao;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.INodeService;
import com.ca.mimenex.edge.app.base.webservice.contract.common.StringUtil;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;
import com.ca.mimenex.edge.app.base.webservice.contract.node.HypervisorPolicyMap;
import com.ca.mimenex.edge.app.base.webservice.contract.node.exportimport.EsxEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityType;
import com.ca.mimenex.edge.app.base.webservice.node.NodeEsxServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.node.NodeServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.policymanagement.PolicyManagementServiceImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

abstract class BaseNotifyForAutoProtectionHandler
{
    protected static final Logger logger = Logger.getLogger(BaseNotifyForAutoProtectionHandler.class);

    protected IEdgeEsxDao esxDao = DaoFactory.getDao(IEdgeEsxDao.class);

    protected IEdgeHostMgrDao hostMgrDao = DaoFactory.getDao(IEdgeHostMgrDao.class);

    protected HypervisorType hypervisorType;

    protected List<VMInfo> vmInfoList;

    protected String groupUuid;

    /**
     * Stays 0 until setPolicyId is called; subclasses copy it into every policy map they build, so
     * it must be set before prepare.
     */
    protected int policyId;

    /**
     * Id of the container record found by groupUuid; remains 0 when that lookup fails.
     */
    protected int containerId;

    /**
     * Id of the first server-type ancestor of the container; 0 means none was found, which init
     * reports as a failure.
     */
    protected int serverId;

    protected String serverMorId;

    protected GatewayId gatewayId;

    protected Set<HypervisorPolicyMap> deployPolicy = new HashSet<HypervisorPolicyMap>();

    protected Set<HypervisorPolicyMap> unDeployPolicy = new HashSet<HypervisorPolicyMap>();

    /**
     * Ids of the containers the plan protects; validateContainer tests containerId against it, and
     * with the default empty set that test always fails until setContainersMap replaces it.
     */
    protected Set<Integer> containersMap = new HashSet<Integer>();

    /**
     * Response entries for this notification; init and validateContainer append failure statuses
     * here.
     */
    protected List<HypervisorEntityChangeResponseInfo> resultList = new ArrayList<HypervisorEntityChangeResponseInfo>();

    protected NodeEsxServiceImpl esxService;

    /**
     * Defaults built at construction; setPolicyService and setNodeService can replace them.
     */
    protected PolicyManagementServiceImpl policyService = PolicyManagementServiceImpl.getInstance();
    protected INodeService nodeService = new NodeServiceImpl();

    /**
     * All lookups run here, so a constructed handler either has its container, gateway and server
     * resolved or carries a failure entry in resultList.
     */
    BaseNotifyForAutoProtectionHandler(HypervisorEntityChangeInfo hypervisorEntityChangeInfo, NodeEsxServiceImpl esxServiceImpl) {
        init(hypervisorEntityChangeInfo, esxServiceImpl);
    }

    private void init(HypervisorEntityChangeInfo hypervisorEntityChangeInfo, NodeEsxServiceImpl esxServiceImpl)
    {
        this.esxService = esxServiceImpl;
        this.hypervisorType = hypervisorEntityChangeInfo.getHypervisorType();
        this.groupUuid = hypervisorEntityChangeInfo.getVmGroupUuid();
        this.vmInfoList = hypervisorEntityChangeInfo.getVmInfos();

        // check the root whether still exist
        EsxEntity esxEntity = esxService.getEsxContainerByUuid(this.groupUuid);
        // A missing container ends init with NOT_FIND_CONTAINER; containerId, gatewayId, serverId
        // and serverMorId keep their defaults.
        if(esxEntity == null)
        {
            logger.warn("addOrDeleteVMForAutoProtection failed, can not find esx info by groupUuid : " + this.groupUuid);
            resultList.add(new HypervisorEntityChangeResponseInfo(this.groupUuid, "",
                    HypervisorEntityChangeResponseInfo.ChangeResponseStatus.NOT_FIND_CONTAINER, this.hypervisorType));

            return;
        }
        this.containerId = esxEntity.getId();
        this.gatewayId = new GatewayId(esxEntity.getGatewayId());

        // An invalid gateway is reported with the same NOT_FIND_CONTAINER status as a missing
        // container, so the two cases differ only in the log text.
        if (!gatewayId.isValid())
        {
            logger.warn("addOrDeleteVMForAutoProtection failed, can not find group gateway info by groupUuid : "
                    + groupUuid + ", containerId : " + this.containerId);
            resultList.add(new HypervisorEntityChangeResponseInfo(this.groupUuid, "",
                    HypervisorEntityChangeResponseInfo.ChangeResponseStatus.NOT_FIND_CONTAINER, this.hypervisorType));

            return;
        }
        // Walks the container's ancestors and takes the first server-type entry; the break stops
        // at that match.
        List<HypervisorPolicyMap> hypervisorList = esxService.getAllParentEntityByChildEntityId(esxEntity.getId());
        for (HypervisorPolicyMap entity : hypervisorList) {
            if (VsphereEntityType.isServer(entity.getEntityType())) {
                this.serverId = entity.getEntityId();
                this.serverMorId = entity.getEntityMorId();
                break;
            }
        }

        // Both values are required: a server entry with id 12 but an empty mor id still ends with
        // NOT_FIND_HYPERVISOR_SERVER.
        if (this.serverId == 0 || StringUtil.isEmptyOrNull(this.serverMorId)) {
            logger.warn("addOrDeleteVMForAutoProtection addVMForAutoProtection failed, rootId is 0, containerId : "
                    + esxEntity.getId());
            resultList.add(new HypervisorEntityChangeResponseInfo(this.groupUuid, "",
                    HypervisorEntityChangeResponseInfo.ChangeResponseStatus.NOT_FIND_HYPERVISOR_SERVER, this.hypervisorType));

            return;
        }
    }

    /**
     * Returns false and appends POLICY_NOT_PROTECTED_CONTAINER when containerId is not in
     * containersMap, otherwise true with no entry added.
     */
    protected boolean validateContainer()
    {
        if (!containersMap.contains(this.containerId))
        {
            logger.warn("addOrDeleteVMForAutoProtection failed, plan do not protect the container : " + this.containerId);
            this.resultList.add(new HypervisorEntityChangeResponseInfo(this.groupUuid, "",
                    HypervisorEntityChangeResponseInfo.ChangeResponseStatus.POLICY_NOT_PROTECTED_CONTAINER,
                    this.hypervisorType));
            return false;
        }
        return true;
    }

    /**
     * Subclasses fill deployPolicy or unDeployPolicy from the state resolved by init and from
     * policyId.
     */
    abstract void prepare() throws EdgeServiceFault;

    /**
     * Returns the live set, not a copy, so callers see and can change what prepare added.
     */
    public Set<HypervisorPolicyMap> getDeployPolicy()
    {
        return deployPolicy;
    }

    public Set<HypervisorPolicyMap> getUnDeployPolicy()
    {
        return unDeployPolicy;
    }

    public List<HypervisorEntityChangeResponseInfo> getResultList()
    {
        return resultList;
    }

    public void setPolicyService(PolicyManagementServiceImpl policyService)
    {
        this.policyService = policyService;
    }

    public void setNodeService(INodeService nodeService)
    {
        this.nodeService = nodeService;
    }

    public void setPolicyId(int policyId)
    {
        this.policyId = policyId;
    }

    public void setContainersMap(Set<Integer> containersMap)
    {
        this.containersMap = containersMap;
    }

}
