/*
 * Reads the platform API level once, when the class loads, from SDK_INT by reflection, and parses
 * the older SDK string when that field is missing.
 */
package com.brilarex.myzik_arkas;

import android.os.Build;

public class Version {
    public static final int SDK = get();

    private static int get() {
        int sdk;
        Class<android.os.Build.VERSION> version = android.os.Build.VERSION.class;
        try {
            sdk = version.getField("SDK_INT").getInt(null);
        } catch (NoSuchFieldException e) {
            sdk = Integer.valueOf(Build.VERSION.SDK);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return sdk;
    }
}
