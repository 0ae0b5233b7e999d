package com.ca.mimenex.edge.app.base.webservice.node;

import com.ca.mimenex.edge.app.base.webservice.contract.node.HypervisorEntity;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;

import java.util.List;

/**
 * The vSphere side of nodes: the servers their virtual machines run on.
 */
public class NodeEsxServiceImpl {

    private static final String SERVER_OF_VM = "SELECT d.esxHost FROM as_edge_vsphere_vm_detail d"
            + " JOIN as_edge_vsphere_entity_host_map m ON m.entityId = d.entityId WHERE m.hostId = ?1";

    /**
     * The server the node's virtual machine runs on, or null when the node is not a discovered VM.
     * Only vSphere VMs are kept, so the host type does not change the lookup.
     */
    public HypervisorEntity getHypervisorServerInfoByHostId(int hostId, int hostType) {
        List<?> rows = EntityManagerHelper.getEntityManager().createNativeQuery(SERVER_OF_VM).setParameter(1, hostId).getResultList();
        if (rows.isEmpty()) {
            return null;
        }
        HypervisorEntity server = new HypervisorEntity();
        server.setServerName((String) rows.get(0));
        return server;
    }
}
