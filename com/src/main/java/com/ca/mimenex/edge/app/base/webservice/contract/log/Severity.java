/*
 * Levels of an activity-log entry; ActivityLog stores the constant's name.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.log;

public enum Severity {
    Information, Warning, Error
}
