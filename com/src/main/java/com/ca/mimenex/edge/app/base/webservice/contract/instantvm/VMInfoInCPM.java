package com.ca.mimenex.edge.app.base.webservice.contract.instantvm;

/**
 * The console's view of an instant VM; it carries nothing the Linux VM model takes over.
 */
public class VMInfoInCPM {
}
