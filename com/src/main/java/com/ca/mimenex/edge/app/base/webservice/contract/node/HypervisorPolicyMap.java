/*
 * Mutable holder whose identity is the plan, entity and container flag. The UUID, undeploy flag,
 * vSphere type and mor ID ride along without affecting equality. A HashSet therefore keeps the
 * first object added for a key and ignores later ones that differ only in those fields.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.node;

import java.util.Objects;

/**
 * A plan to deploy to, or remove from, a hypervisor entity (a VM node or a container); also a
 * vSphere entity with its type and mor ID. Two are equal when plan, entity and container flag are.
 */
public class HypervisorPolicyMap {

    private int policyId;

    private int entityId;

    private boolean container;

    private String entityUUID;

    private boolean undeploySpecialTaskFlag;

    private int entityType;

    private String entityMorId;

    public int getPolicyId() {
        return policyId;
    }

    public void setPolicyId(int policyId) {
        this.policyId = policyId;
    }

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public boolean isContainer() {
        return container;
    }

    public void setContainer(boolean container) {
        this.container = container;
    }

    public void setEntityUUID(String entityUUID) {
        this.entityUUID = entityUUID;
    }

    public boolean isUndeploySpecialTaskFlag() {
        return undeploySpecialTaskFlag;
    }

    public void setUndeploySpecialTaskFlag(boolean undeploySpecialTaskFlag) {
        this.undeploySpecialTaskFlag = undeploySpecialTaskFlag;
    }

    /** A VsphereEntityType value. */
    public int getEntityType() {
        return entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public String getEntityMorId() {
        return entityMorId;
    }

    public void setEntityMorId(String entityMorId) {
        this.entityMorId = entityMorId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HypervisorPolicyMap)) {
            return false;
        }
        HypervisorPolicyMap other = (HypervisorPolicyMap) o;
        // Example: plan 5, entity 12, container false equals another with the same three values
        // even if entityUUID or entityMorId differ. Plan 5, entity 12, container true is a
        // different key.
        return policyId == other.policyId && entityId == other.entityId && container == other.container;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares; adding a field to one needs the same
        // change in the other.
        return Objects.hash(policyId, entityId, container);
    }

    @Override
    public String toString() {
        // entityUUID prints as null when it was never set.
        return "plan " + policyId + (container ? " container " : " node ") + entityId + " (" + entityUUID + ")";
    }
}
