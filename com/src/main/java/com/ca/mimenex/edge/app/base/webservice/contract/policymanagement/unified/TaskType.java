package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified;

/**
 * The kind of task a plan deployment handles.
 */
public enum TaskType {
    BackUP, Conversion, AssuredRecovery
}
