/*
 * Maps one link between vSphere entities, keyed by entity and relation type, and lets code walk
 * the links as a tree, with parent and children both resolved over this same table. The esx field
 * gives the entity's as_edge_esx record, and morId is a value held only in memory.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.vSphere;

import com.ca.mimenex.edge.app.base.appdaos.EdgeEsx;

import java.util.List;

import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Links a vSphere entity to a related one (its immediate parent, for relation type immediate).
 * The parent of a map is the map of the related entity with the same relation type.
 */
@Entity
@Table(name = "as_edge_vsphere_entity_map")
@IdClass(VsphereEntityMapPK.class)
public class VsphereEntityMap {

    @Id
    private int entityId;

    @Id
    private int relationType;

    private int relatedEntityId;

    /**
     * Joins relatedEntityId and relationType to another row's key; for example, row (7, immediate)
     * with relatedEntityId 3 gets row (3, immediate) as its parent. The join is read-only, since
     * the int fields write those columns.
     */
    @ManyToOne
    @JoinColumns(value = {
            @JoinColumn(name = "relatedEntityId", referencedColumnName = "entityId", insertable = false, updatable = false),
            @JoinColumn(name = "relationType", referencedColumnName = "relationType", insertable = false, updatable = false) }, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private VsphereEntityMap parent;

    /**
     * Inverse side holding the rows whose parent is this one; changing this list persists nothing.
     */
    @OneToMany(mappedBy = "parent")
    private List<VsphereEntityMap> children;

    @ManyToOne
    @JoinColumn(name = "entityId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private EdgeEsx esx;

    /**
     * Not stored, so the value is lost whenever the row is loaded again.
     */
    @Transient
    private String morId;

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public int getRelatedEntityId() {
        return relatedEntityId;
    }

    public void setRelatedEntityId(int relatedEntityId) {
        this.relatedEntityId = relatedEntityId;
    }

    public VsphereEntityMap getParent() {
        return parent;
    }

    public List<VsphereEntityMap> getChildren() {
        return children;
    }

    public EdgeEsx getEsx() {
        return esx;
    }

    public void setMorId(String morId) {
        this.morId = morId;
    }
}
