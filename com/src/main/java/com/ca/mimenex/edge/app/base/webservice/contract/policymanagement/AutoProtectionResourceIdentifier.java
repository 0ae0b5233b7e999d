package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement;

/**
 * A resource reached through vSphere auto-protection.
 */
public class AutoProtectionResourceIdentifier extends ProtectedResourceIdentifier {
}
