package com.ca.mimenex.edge.app.base.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The console's messages, from the EdgeCMWebServiceMessages properties bundle beside this class.
 */
public class EdgeCMWebServiceMessages {

    private static final ResourceBundle messages = ResourceBundle.getBundle(EdgeCMWebServiceMessages.class.getName());

    public static String getMessage(String key, Object... arguments) {
        return MessageFormat.format(messages.getString(key), arguments);
    }
}
