package com.renneza.quatavo.service;

/** Reads the device's system properties (the camera service publishes its state there). */
public final class RemoteValues {
    private RemoteValues() {
    }

    /** The property's value, or "" when it is not set or cannot be read. */
    public static String getRemoteValue(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, "");
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            return "";
        }
    }
}
