package com.ca.mimenex.edge.app.base.webservice.license;

/**
 * The console's licence service.
 */
public interface ILicenseService {
}
