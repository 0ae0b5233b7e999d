package com.ca.mimenex.edge.app.base.resources.messages;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Reads a message from a properties bundle by its key (an EdgeServiceErrorCode) and fills in its
 * arguments.
 */
public class MessageReader {

    public static String getMessage(String bundleName, String key, Object[] arguments) {
        return MessageFormat.format(ResourceBundle.getBundle(bundleName).getString(key), arguments);
    }
}
