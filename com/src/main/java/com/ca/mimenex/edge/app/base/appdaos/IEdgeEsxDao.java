package com.ca.mimenex.edge.app.base.appdaos;

/**
 * Procedure-style lookups of vSphere VMs and writes of the vSphere entity hierarchy
 * (as_edge_vsphere_entity_map); results go to the out-parameters. The relation types are
 * VsphereEntityRelationType ordinals.
 */
public interface IEdgeEsxDao {

    /** hostId[0] is the node of the VM with this instance uuid behind the gateway (0: any), else 0. */
    void as_edge_host_getHostByInstanceUUID(int gatewayId, String vmInstanceUuid, int[] hostId);

    /** Relates the entity to relatedEntityId, replacing its relation of this type. */
    void as_edge_vsphere_entity_map_update(int entityId, int relatedEntityId, int relationType);

    void as_edge_vsphere_entity_map_delete(int entityId, int relationType);
}
