/*
 * Says whether a protected resource id names a node or an ESX container.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement;

public enum ProtectedResourceType {
    node, container_esx
}
