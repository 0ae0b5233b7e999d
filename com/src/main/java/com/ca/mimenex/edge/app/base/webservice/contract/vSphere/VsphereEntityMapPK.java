/*
 * Composite key of VsphereEntityMap, with entityId and relationType named as the entity's @Id
 * fields.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.vSphere;

import java.io.Serializable;
import java.util.Objects;

public class VsphereEntityMapPK implements Serializable {

    private static final long serialVersionUID = 1L;

    private int entityId;

    private int relationType;

    public VsphereEntityMapPK() {
    }

    public VsphereEntityMapPK(int entityId, int relationType) {
        this.entityId = entityId;
        this.relationType = relationType;
    }

    /**
     * Equal only when both ints match; null or another class is unequal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof VsphereEntityMapPK && ((VsphereEntityMapPK) o).entityId == entityId
                && ((VsphereEntityMapPK) o).relationType == relationType;
    }

    /**
     * Objects.hash of the two ints; for example, (7, 0) gives 31 * 38 = 1178.
     */
    @Override
    public int hashCode() {
        return Objects.hash(entityId, relationType);
    }
}
