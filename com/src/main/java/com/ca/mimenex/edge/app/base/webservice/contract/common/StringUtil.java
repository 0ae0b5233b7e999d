/*
 * Null-safe emptiness checks; a string of only spaces counts as not empty.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.common;

public class StringUtil {

    public static boolean isEmptyOrNull(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmptyOrNull(value);
    }
}
