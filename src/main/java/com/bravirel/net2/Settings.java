package com.bravirel.net2;

public class Settings {

    /**
     * Tells whether the system property is set.
     */
    public static boolean isSet(String key) {
        return System.getProperty(key) != null;
    }
}
