package com.valretix.factory;

import com.valretix.common.utils.LogUtil;
import com.valretix.platform.splash.AdxSplash;
import com.valretix.platform.splash.BaseSplashPlatform;

/**
 * Creates the splash platforms. Only "Adx" (the own DSP) is integrated.
 */
public class SplashFactory {

    private static final String TAG = "ValretixAds_SplashFactory";

    /**
     * The names of the splash platforms that createPlatform can create.
     */
    private static final String[] PLATFORMS = {AdxSplash.NAME};

    /**
     * Logs which splash platforms are integrated.
     */
    public static void judgeThirdPartySplashPlatform() {
        for (String name : PLATFORMS) {
            LogUtil.i(TAG, "splash platform integrated: " + name);
        }
    }

    /**
     * A new platform of this name, or null when none of that name is integrated.
     */
    public static BaseSplashPlatform createPlatform(String name) {
        if (AdxSplash.NAME.equals(name)) {
            return new AdxSplash();
        }
        LogUtil.w(TAG, "no splash platform named " + name);
        return null;
    }
}
