package com.ca.mimenex.edge.app.base.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The console's user-facing messages, read from the EdgeCMWebServiceMessages properties bundle.
 */
public class EdgeCMWebServiceMessages {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.ca.mimenex.edge.app.base.util.EdgeCMWebServiceMessages");

    public static String getMessage(String key, Object... arguments) {
        return MessageFormat.format(bundle.getString(key), arguments);
    }
}
