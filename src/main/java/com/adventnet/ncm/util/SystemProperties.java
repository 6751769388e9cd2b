/*
 * A shared singleton that writes settings straight into JVM system properties, so any code reading
 * System.getProperty sees them at once.
 */
package com.adventnet.ncm.util;

/**
 * The server's settings, kept as JVM system properties.
 */
public class SystemProperties {

    private static final SystemProperties INSTANCE = new SystemProperties();

    public static SystemProperties getInstance() {
        return INSTANCE;
    }

    public void put(String key, String value) {
        System.setProperty(key, value);
    }
}
