/*
 * Carries an ESX datastore's name inside serialized assured-recovery settings, which is why it
 * implements Serializable.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified;

import java.io.Serializable;

/**
 * A datastore of an ESX server.
 */
public class DataStore implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }
}
