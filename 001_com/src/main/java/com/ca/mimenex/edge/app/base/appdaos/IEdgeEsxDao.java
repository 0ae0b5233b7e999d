package com.ca.mimenex.edge.app.base.appdaos;

/**
 * Procedure-style writes of the vSphere entity hierarchy (as_edge_vsphere_entity_map). The
 * relation types are VsphereEntityRelationType ordinals.
 */
public interface IEdgeEsxDao {

    /** Relates the entity to relatedEntityId, replacing its relation of this type. */
    void as_edge_vsphere_entity_map_update(int entityId, int relatedEntityId, int relationType);

    void as_edge_vsphere_entity_map_delete(int entityId, int relationType);
}
