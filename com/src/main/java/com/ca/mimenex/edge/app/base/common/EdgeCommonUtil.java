package com.ca.mimenex.edge.app.base.common;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class EdgeCommonUtil {

    /**
     * A name-based UUID: the same seed always gives the same UUID.
     */
    public static String generateGuid(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
