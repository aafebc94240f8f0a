package com.valretix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valretix.properties.ClientProperties;

/**
 * The SDK's one preferences file, "ValretixAds", of the application context.
 */
public class PrefUtil {

    static final String NAME = "ValretixAds";

    private static SharedPreferences prefs() {
        return ClientProperties.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored string, or "" when absent.
     */
    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
