package com.ca.mimenex.edge.app.base.webservice.contract.vSphere;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Ties a node (host id) to the vSphere entity it was discovered as.
 */
@Entity
@Table(name = "as_edge_vsphere_entity_host_map")
public class VsphereEntityHostMap {

    @Id
    private int hostId;

    private int entityId;

    public int getHostId() {
        return hostId;
    }

    public int getEntityId() {
        return entityId;
    }
}
