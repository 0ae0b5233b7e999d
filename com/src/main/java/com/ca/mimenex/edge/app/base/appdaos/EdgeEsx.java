/*
 * Maps one discovered vSphere entity to a row of as_edge_esx through JPA. The row has a
 * database-generated id and type and visibility flags, and callers read its ids through getters.
 * The entity maps that point at this row are loaded from the esx field of VsphereEntityMap. That
 * list is therefore the inverse side and is written only through those map rows.
 */
package com.ca.mimenex.edge.app.base.appdaos;

import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityMap;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A vSphere entity (vCenter, ESX server, container or VM) found by discovery.
 */
@Entity
@Table(name = "as_edge_esx")
public class EdgeEsx {

    /**
     * The database assigns the id on insert (IDENTITY), so it reads 0 until the entity has been
     * persisted and flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;

    private String hostname;

    private int protocol;

    private int port;

    private int servertype;

    private int visible;

    private String uuid;

    private String morid;

    /**
     * Inverse side: adding to or removing from this list does not change
     * as_edge_vsphere_entity_map; only the esx field of each map row decides the relation.
     */
    @OneToMany(mappedBy = "esx")
    private List<VsphereEntityMap> entityMaps;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHostname() {
        return hostname;
    }

    public int getServertype() {
        return servertype;
    }

    public void setServertype(int servertype) {
        this.servertype = servertype;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMorid() {
        return morid;
    }

    public List<VsphereEntityMap> getEntityMaps() {
        return entityMaps;
    }
}
