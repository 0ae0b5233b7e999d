/*
 * Mutable bean holding an entity id, its PolicyDeploymentBaseTask.EntityType and a host id.
 * Setters do no validation, so the ids stay 0 and the type stays null until set.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment;

public class PolicyDeployEntity {
    private int entityId;
    private PolicyDeploymentBaseTask.EntityType entityType;
    private int hostId;
    
    public int getEntityId() {
        return entityId;
    }
    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }
    public PolicyDeploymentBaseTask.EntityType getEntityType() {
        return entityType;
    }
    public void setEntityType(PolicyDeploymentBaseTask.EntityType entityType) {
        this.entityType = entityType;
    }
    public int getHostId() {
        return hostId;
    }
    public void setHostId(int hostId) {
        this.hostId = hostId;
    }    
}
