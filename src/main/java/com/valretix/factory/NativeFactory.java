package com.valretix.factory;

import com.valretix.common.utils.LogUtil;
import com.valretix.platform.nativead.AdxNative;
import com.valretix.platform.nativead.BaseNativePlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates and keeps the native platforms, one per block and name. Only "Adx" (the own DSP) can be
 * created.
 */
public class NativeFactory {

    private static final String TAG = "ValretixAds_NativeFactory";
    private static final Map<String, BaseNativePlatform> sPlatforms = new HashMap<>();

    /**
     * The platform of this block and name, or null when it has not been created.
     */
    public static synchronized BaseNativePlatform getPlatform(String ourBlockId, String name) {
        return sPlatforms.get(ourBlockId + "/" + name);
    }

    /**
     * Creates the platform unless it exists; a created AdxNative starts loading at once.
     */
    public static synchronized void createPlatform(String ourBlockId, String name) {
        String key = ourBlockId + "/" + name;
        if (sPlatforms.containsKey(key)) {
            return;
        }
        if (AdxNative.NAME.equals(name)) {
            sPlatforms.put(key, new AdxNative(ourBlockId));
        } else {
            LogUtil.w(TAG, "no native platform named " + name);
        }
    }
}
