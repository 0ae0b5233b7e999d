package com.ca.mimenex.edge.app.base.webservice.contract.log;

/**
 * The part of the console an activity-log entry comes from.
 */
public enum Module {
    assuredRecoveryTestJob, Common, DeleteNode
}
