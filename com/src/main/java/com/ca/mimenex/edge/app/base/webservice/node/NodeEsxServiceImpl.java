/*
 * Reads and writes the vSphere side of discovered virtual machines: entity rows, their
 * parent-child hierarchy and the node each VM entity is tied to. Most lookups are wrapped in
 * EntityManagerHelper.inTransaction, but getHypervisorServerInfoByHostId and getEsxInfoByEsxId run
 * in whatever context the caller provides. saveVmwareVmToDB is the only writer. It queues SQL on
 * the BatchSaveHypervisorEntityHandler, executes and commits it, and then stores the VM instance
 * UUID on the node in a separate transaction. The DAO fields are looked up once per service
 * instance and used by all its methods.
 */
package com.ca.mimenex.edge.app.base.webservice.node;

import com.ca.mimenex.edge.app.base.appdaos.EdgeEsx;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeHostMgrDao;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;
import com.ca.mimenex.edge.app.base.webservice.contract.node.DiscoveryVirtualMachineInfo;
import com.ca.mimenex.edge.app.base.webservice.contract.node.DiscoveryVmwareEntityInfo;
import com.ca.mimenex.edge.app.base.webservice.contract.node.EdgeEsxVmInfo;
import com.ca.mimenex.edge.app.base.webservice.contract.node.HypervisorEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.node.HypervisorPolicyMap;
import com.ca.mimenex.edge.app.base.webservice.contract.node.exportimport.EsxEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityMap;
import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityType;
import com.ca.mimenex.edge.app.base.webservice.gateway.EntityType;
import com.ca.mimenex.edge.app.base.webservice.node.hypervisor.BatchSaveHypervisorEntityHandler;
import com.ca.mimenex.edge.app.base.webservice.node.hypervisor.BatchSaveHypervisorEntityHandler.BatchSQLType;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.mimenex.edge.app.vsphere.dao.IEdgeEsxJpaDao;
import com.mimenex.edge.app.vsphere.dao.IEdgeVsphereEntityHostMapDao;
import com.mimenex.edge.app.vsphere.dao.IEdgeVsphereEntityMapDao;
import com.mimenex.edge.app.vsphere.dao.impl.EdgeEsxDaoImpl;
import com.mimenex.edge.app.vsphere.dao.impl.EdgeVsphereEntityHostMapDaoImpl;
import com.mimenex.edge.app.vsphere.dao.impl.EdgeVsphereEntityMapDaoImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The vSphere entities (as_edge_esx), their hierarchy (as_edge_vsphere_entity_map) and the nodes
 * of their VMs (as_edge_vsphere_entity_host_map). Each read runs in the thread's transaction, or
 * in one of its own when none is active.
 */
public class NodeEsxServiceImpl {

    /**
     * Matches entities by uuid; getEsxContainerByUuid uses only the first match.
     */
    private static final String ESX_BY_UUID = "SELECT e FROM EdgeEsx e WHERE e.uuid = :uuid";

    /**
     * Native query over the gateway map, filtered by entity id and the EntityType number, so
     * VSphereEntity rows (2) are not confused with Node rows (1).
     */
    private static final String GATEWAY_OF_ENTITY = "SELECT gatewayId FROM as_edge_gateway_entity_map WHERE entityId = ? AND entityType = ?";

    /**
     * Joins the VM detail row to the node through the entity-host map; ?1 is the node's host id,
     * and the selected esxHost column becomes the server name.
     */
    private static final String SERVER_OF_VM = "SELECT d.esxHost FROM as_edge_vsphere_vm_detail d"
            + " JOIN as_edge_vsphere_entity_host_map m ON m.entityId = d.entityId WHERE m.hostId = ?1";

    /**
     * Run after the batch commit in saveVmwareVmToDB to put the instance UUID on the node row.
     */
    private static final String SET_VM_INSTANCE_UUID = "UPDATE as_edge_host SET vmInstanceUuid = ? WHERE rhostid = ?";

    /**
     * DAOs are taken from DaoFactory when the service is constructed and used by every method
     * below.
     */
    private IEdgeEsxJpaDao esxDao = DaoFactory.getJPADao(EdgeEsxDaoImpl.class);

    private IEdgeVsphereEntityMapDao entityMapDao = DaoFactory.getJPADao(EdgeVsphereEntityMapDaoImpl.class);

    private IEdgeVsphereEntityHostMapDao entityHostMapDao = DaoFactory.getJPADao(EdgeVsphereEntityHostMapDaoImpl.class);

    private IEdgeHostMgrDao hostMgrDao = DaoFactory.getDao(IEdgeHostMgrDao.class);

    /** The entity with this UUID (the container of a VM group) and its gateway, or null. */
    public EsxEntity getEsxContainerByUuid(String uuid) {
        return EntityManagerHelper.inTransaction(() -> {
            List<EdgeEsx> found = EntityManagerHelper.getEntityManager().createQuery(ESX_BY_UUID, EdgeEsx.class)
                    .setParameter("uuid", uuid).getResultList();
            // An unknown uuid returns null before any gateway lookup is made.
            if (found.isEmpty()) {
                return null;
            }
            int id = found.get(0).getId();
            List<?> gateways = EntityManagerHelper.getEntityManager().createNativeQuery(GATEWAY_OF_ENTITY)
                    .setParameter(1, id).setParameter(2, EntityType.VSphereEntity.getValue()).getResultList();
            // A missing gateway binding yields gateway id 0, not null. The native result is read
            // through Number because the Java type of a native column depends on the JDBC driver.
            return new EsxEntity(id, gateways.isEmpty() ? 0 : ((Number) gateways.get(0)).intValue());
        });
    }

    /** The entity, then its ancestors nearest first, each with its type and mor ID. */
    public List<HypervisorPolicyMap> getAllParentEntityByChildEntityId(int entityId) {
        return EntityManagerHelper.inTransaction(() -> {
            List<HypervisorPolicyMap> entities = new ArrayList<HypervisorPolicyMap>();
            // Keeps the DAO's order unchanged and copies servertype across as the entity type.
            for (EdgeEsx esx : esxDao.queryAllParentByEntityId(entityId)) {
                HypervisorPolicyMap entity = new HypervisorPolicyMap();
                entity.setEntityId(esx.getId());
                entity.setEntityType(esx.getServertype());
                entity.setEntityMorId(esx.getMorid());
                entities.add(entity);
            }
            return entities;
        });
    }

    /** The entities below the root, by their mor IDs. */
    public Map<String, VsphereEntityMap> getAllChildMorIDByRoot(int rootId) {
        return EntityManagerHelper.inTransaction(() -> {
            Map<String, VsphereEntityMap> children = new HashMap<String, VsphereEntityMap>();
            for (VsphereEntityMap child : entityMapDao.queryAllChildByContainerId(rootId)) {
                // Sets morId on each returned map object as well as using it as the key; if two
                // children share a mor ID, the later one replaces the earlier.
                child.setMorId(child.getEsx().getMorid());
                children.put(child.getEsx().getMorid(), child);
            }
            return children;
        });
    }

    /**
     * Saves the VM as a vSphere entity and a node bound to the gateway. A VM already known by its
     * instance UUID is updated and shown again. Sets the entity id in info; returns the node id.
     */
    public int saveVmwareVmToDB(DiscoveryVmwareEntityInfo info, GatewayId gatewayId) {
        DiscoveryVirtualMachineInfo vm = info.getVMInfo();
        int[] hostIds = new int[1];
        // The DAO writes its result into hostIds[0]. The code treats 0 as meaning that no node
        // carries this instance UUID, which selects the insert branch.
        hostMgrDao.as_edge_host_vm_by_instanceUUID(vm.getVmInstanceUuid(), hostIds);
        int hostId = hostIds[0];
        // For an existing node the entity id comes from its entity-host map. For a new VM it stays
        // 0 until the inserted row is found below.
        int esxId = hostId == 0 ? 0 : getEsxIdByHostId(hostId);
        BatchSaveHypervisorEntityHandler batch = BatchSaveHypervisorEntityHandler.getInstance();
        try {
            if (hostId == 0) {
                // These are the highest ids before the insert. Rows with larger ids afterwards are
                // the ones this batch created, or rows from any concurrent writer, which is how
                // the new ids are found without generated keys.
                int maxEsxId = batch.getMaxEsxId();
                int maxHostId = batch.getMaxHostId();
                // the new node holds the instance UUID as description until it is tied to its entity
                batch.getBatchExecuteParamsBySQLType(BatchSQLType.INSERT_ESX_SQL).add(new Object[] {
                        vm.getVmName(), VsphereEntityType.vm.getValue(), vm.getVmInstanceUuid(), null });
                batch.getBatchExecuteParamsBySQLType(BatchSQLType.INSERT_HOST_SQL).add(new Object[] {
                        new Date(), vm.getVmHostName(), vm.getVmInstanceUuid(), vm.getVmIP(), vm.getVmGuestOS(), 1, 0, 0, null });
                // The entity and node rows must exist before their ids can be read back, so this
                // first batch executes and is cleared on its own.
                batch.executeBatchSQL();
                batch.clearBatchExecuteParams();
                // Picks the new entity whose uuid equals the instance UUID; if several match, the
                // last one iterated wins.
                for (EdgeEsx esx : batch.getEdgeEsxBiggerThanSpecifiedId(maxEsxId)) {
                    if (vm.getVmInstanceUuid().equals(esx.getUuid())) {
                        esxId = esx.getId();
                    }
                }
                // The node is matched on the description set above. If no row matches, hostId
                // stays 0 and the rows queued next are written with 0.
                for (EdgeHost host : batch.getEdgeHostBiggerThanSpecifiedId(maxHostId)) {
                    if (vm.getVmInstanceUuid().equals(host.getNodeDescription())) {
                        hostId = host.getRhostid();
                    }
                }
                batch.getBatchExecuteParamsBySQLType(BatchSQLType.INSERT_CONNECT_INFO_SQL).add(new Object[] { hostId });
                batch.getBatchExecuteParamsBySQLType(BatchSQLType.INSERT_VM_DETAIL_SQL).add(new Object[] {
                        esxId, vm.getVmName(), vm.getVmEsxHost(), vm.getVmXPath(), vm.getVmGuestOS() });
                batch.getBatchExecuteParamsBySQLType(BatchSQLType.INSERT_ESX_HOST_MAP_SQL).add(new Object[] { hostId, esxId });
                // These four statements are only queued here. They run together with the gateway
                // map insert at the final executeBatchSQL.
                batch.getBatchExecuteParamsBySQLType(BatchSQLType.DELETE_HOST_DESCRIPTION_SQL).add(new Object[] { hostId });
            } else {
                // An existing VM gets its entity, node and detail rows refreshed in place; no new
                // ids are needed, so one batch is enough.
                batch.getBatchExecuteParamsBySQLType(BatchSQLType.UPDATE_ESX_SQL).add(new Object[] { vm.getVmName(), 0, esxId });
                batch.getBatchExecuteParamsBySQLType(BatchSQLType.UPDATE_HOST_SQL).add(new Object[] {
                        new Date(), vm.getVmHostName(), vm.getVmIP(), vm.getVmGuestOS(), 1, 0, null, hostId });
                batch.getBatchExecuteParamsBySQLType(BatchSQLType.UPDATE_VM_DETAIL_SQL).add(new Object[] {
                        vm.getVmName(), vm.getVmEsxHost(), vm.getVmXPath(), vm.getVmGuestOS(), esxId });
                // Removes the node's current gateway binding so that the insert below does not add
                // a second one.
                batch.getBatchExecuteParamsBySQLType(BatchSQLType.DELETE_GATEWAY_ENTITY_MAP_SQL).add(new Object[] {
                        hostId, EntityType.Node.getValue() });
                // Executing now makes the delete run before the gateway insert is queued.
                batch.executeBatchSQL();
                batch.clearBatchExecuteParams();
            }
            // Both branches end here and bind the node to the given gateway as EntityType.Node.
            batch.getBatchExecuteParamsBySQLType(BatchSQLType.INSERT_GATEWAY_ENTITY_MAP_SQL).add(new Object[] {
                    gatewayId.getRecordId(), hostId, EntityType.Node.getValue() });
            batch.executeBatchSQL();
            // The commit comes only after every batch has executed. Any RuntimeException before or
            // during it calls rollBack and is rethrown to the caller.
            batch.commit();
        } catch (RuntimeException e) {
            batch.rollBack();
            throw e;
        } finally {
            // Runs on every path, so queued parameters are not left on the handler returned by
            // getInstance for the next caller; it then disconnects.
            batch.clearBatchExecuteParams();
            batch.disConnect();
        }
        // An effectively final copy for the lambda, because hostId is reassigned above.
        int savedHostId = hostId;
        // A separate transaction after the batch commit, so the batch rows are already committed
        // when this update runs.
        EntityManagerHelper.inTransaction(() -> EntityManagerHelper.getEntityManager().createNativeQuery(SET_VM_INSTANCE_UUID)
                .setParameter(1, vm.getVmInstanceUuid()).setParameter(2, savedHostId).executeUpdate());
        // esxId is written back into info only after all the writes have succeeded.
        info.setEsxId(esxId);
        return hostId;
    }

    /** The id of the node's vSphere entity, 0 when it has none. */
    public int getEsxIdByHostId(int hostId) {
        return EntityManagerHelper.inTransaction(() -> entityHostMapDao.queryEntityIdByHostID(hostId));
    }

    /** The node's vSphere entity, or null. */
    public EdgeEsx getEsxEntityByHostId(int hostId) {
        // Two lookups in one transaction: the entity id from the entity-host map, then the entity
        // itself by that id.
        return EntityManagerHelper.inTransaction(() -> esxDao.findById(entityHostMapDao.queryEntityIdByHostID(hostId)));
    }

    /** The VMs below the container, each with its node. */
    public List<EdgeEsxVmInfo> getVMListByContainer(int containerId) {
        return EntityManagerHelper.inTransaction(() -> {
            List<EdgeEsxVmInfo> vms = new ArrayList<EdgeEsxVmInfo>();
            for (VsphereEntityMap child : entityMapDao.queryAllChildByContainerId(containerId)) {
                // Only children whose server type is vm are kept. Each VM's node id is fetched
                // with its own query.
                if (child.getEsx().getServertype() == VsphereEntityType.vm.getValue()) {
                    vms.add(new EdgeEsxVmInfo(entityHostMapDao.queryHostIdByEntityId(child.getEntityId()), child.getEsx().getUuid()));
                }
            }
            return vms;
        });
    }

    /**
     * The server the node's virtual machine runs on, or null when the node is not a discovered VM.
     * Only vSphere VMs are kept, so the host type does not change the lookup.
     */
    public HypervisorEntity getHypervisorServerInfoByHostId(int hostId, int hostType) {
        // Not wrapped in inTransaction; it uses the thread's entity manager as it stands, and
        // hostType is never read.
        List<?> rows = EntityManagerHelper.getEntityManager().createNativeQuery(SERVER_OF_VM).setParameter(1, hostId).getResultList();
        if (rows.isEmpty()) {
            return null;
        }
        HypervisorEntity server = new HypervisorEntity();
        // Only the first row is used if the node maps to several detail rows.
        server.setServerName((String) rows.get(0));
        return server;
    }

    /** The entity with the id, or null. */
    public EdgeEsx getEsxInfoByEsxId(int esxId) {
        // Unlike most lookups here, this is not wrapped in a transaction.
        return esxDao.findById(esxId);
    }
}
