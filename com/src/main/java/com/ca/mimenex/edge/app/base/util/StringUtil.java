package com.ca.mimenex.edge.app.base.util;

/**
 * The string helpers of contract.common under the util package name some callers import.
 */
public class StringUtil extends com.ca.mimenex.edge.app.base.webservice.contract.common.StringUtil {
}
