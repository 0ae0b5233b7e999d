package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment;

import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan.ITaskDeployment;

import java.util.List;

/**
 * One pending change of a plan on one target (a node, or an auto-protected container), built from
 * the plan's host or container map, with the deployments that carry it out.
 */
public class PolicyDeploymentBaseTask implements Cloneable {

    /** What the task targets. */
    public enum EntityType {
        NODE(0), AUTO_PROTECTION_ESX(1);

        private final int value;

        EntityType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The type with the value, or null. */
        public static EntityType parse(int value) {
            for (EntityType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    private int policyId;

    private int hostId;

    private int deployReason;

    private int deployFlags;

    private int contentFlag;

    private EntityType entityType;

    private Object taskParameters;

    private List<ITaskDeployment> deployments;

    public int getPolicyId() {
        return policyId;
    }

    public void setPolicyId(int policyId) {
        this.policyId = policyId;
    }

    public int getHostId() {
        return hostId;
    }

    public void setHostId(int hostId) {
        this.hostId = hostId;
    }

    public int getDeployReason() {
        return deployReason;
    }

    public void setDeployReason(int deployReason) {
        this.deployReason = deployReason;
    }

    public int getDeployFlags() {
        return deployFlags;
    }

    public void setDeployFlags(int deployFlags) {
        this.deployFlags = deployFlags;
    }

    public int getContentFlag() {
        return contentFlag;
    }

    public void setContentFlag(int contentFlag) {
        this.contentFlag = contentFlag;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    /** For a container task the List of PolicyDeployEntity it covers; null for a node task. */
    public Object getTaskParameters() {
        return taskParameters;
    }

    public void setTaskParameters(Object taskParameters) {
        this.taskParameters = taskParameters;
    }

    public List<ITaskDeployment> getDeployments() {
        return deployments;
    }

    public void setDeployments(List<ITaskDeployment> deployments) {
        this.deployments = deployments;
    }

    /** A copy sharing the parameters and deployments. */
    @Override
    public PolicyDeploymentBaseTask clone() {
        try {
            return (PolicyDeploymentBaseTask) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[policyId=" + policyId + ", hostId=" + hostId + ", entityType=" + entityType
                + ", deployReason=" + deployReason + ", deployFlags=" + deployFlags + "]";
    }
}
