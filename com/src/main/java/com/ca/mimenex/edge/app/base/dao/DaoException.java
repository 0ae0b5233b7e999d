/*
 * An unchecked wrapper for data-access failures that keeps both the message and the cause.
 */
package com.ca.mimenex.edge.app.base.dao;

public class DaoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DaoException(String message, Throwable cause) {
        super(message, cause);
    }
}
