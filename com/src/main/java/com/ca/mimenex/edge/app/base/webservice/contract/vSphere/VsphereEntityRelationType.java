package com.ca.mimenex.edge.app.base.webservice.contract.vSphere;

/**
 * Stored by ordinal as the relationType of a VsphereEntityMap.
 */
public enum VsphereEntityRelationType {
    immediate, child_parent
}
