/*
 * An empty licence service implementation that adds no members.
 */
package com.ca.mimenex.edge.app.base.webservice.license;

public class LicenseServiceImpl implements ILicenseService {
}
