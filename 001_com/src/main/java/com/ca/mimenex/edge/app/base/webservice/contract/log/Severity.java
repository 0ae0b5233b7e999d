package com.ca.mimenex.edge.app.base.webservice.contract.log;

/**
 * How grave an activity log entry is; stored by ordinal.
 */
public enum Severity {
    Information, Error
}
