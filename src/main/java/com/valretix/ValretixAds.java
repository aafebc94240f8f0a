package com.valretix;

import android.content.Context;

import com.valretix.adutil.Exceptions;
import com.valretix.properties.ClientProperties;

/**
 * SDK start: init must run before any ad entry (ValretixVideoAd) is built.
 */
public class ValretixAds {

    public enum FinishState {
        COMPLETED,
        SKIPPED,
        ERROR
    }

    private static volatile boolean sInit = false;

    /**
     * Fills ClientProperties with the application context, app key, landing time and session id,
     * and sets the cache roots below the app's files dir.
     */
    public static void init(Context context, String appKey) {
        if (context == null) {
            Exceptions.error("ValretixAds INITIALIZE_FAILED：context not be null");
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ClientProperties.setApplicationContext(appContext);
        ClientProperties.setAppKey(appKey);
        ClientProperties.setLandingTime();
        ClientProperties.setSessionId();
        ValretixAdsConfig.setRootPath(appContext.getFilesDir());
        sInit = true;
    }

    public static boolean isInit() {
        return sInit;
    }
}
