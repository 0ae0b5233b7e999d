package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement;

/**
 * How a plan reached a node (as_edge_policy_host_map.nodeDeployType): assigned to the node itself
 * or through a vSphere container.
 */
public enum PolicyDeployNodeType {
    NODE(0), CONTAINER_ESX(1);

    private final int value;

    PolicyDeployNodeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
