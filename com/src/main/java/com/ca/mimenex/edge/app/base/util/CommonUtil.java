package com.ca.mimenex.edge.app.base.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The console's settings, read from edge.properties on the class path; a system property of the
 * same name takes precedence.
 */
public class CommonUtil {

    private static final Properties settings = new Properties();

    static {
        try (InputStream in = CommonUtil.class.getResourceAsStream("/edge.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read edge.properties", e);
        }
    }

    /** The folder the console is installed in, ending with a separator. */
    public static String BaseEdgeInstallPath = getSetting("install.path");

    public static String getSetting(String key) {
        return System.getProperty(key, settings.getProperty(key));
    }

    /** Whether the console runs in a cloud (setting cloud.type not 0). */
    public static boolean isInCloud() {
        return getCloudType() != 0;
    }

    /** The CloudType value of the cloud the console runs in (setting cloud.type), 0 for none. */
    public static int getCloudType() {
        return Integer.parseInt(getSetting("cloud.type").trim());
    }
}
