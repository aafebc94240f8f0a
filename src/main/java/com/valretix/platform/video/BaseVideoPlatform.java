/*
 * Base of the rewarded-video adapters. Unlike the interstitial and native bases, the status takes
 * no block id, so one adapter holds a single status. An adapter reports no Google-service
 * dependency unless it overrides dependOnGoogleService.
 */
package com.valretix.platform.video;

import android.app.Activity;

import com.valretix.listener.VideoEventListener;

/**
 * A rewarded-video platform adapter. Status codes: 0 idle, 1 loading, 2 ready, 3 shown, 4 failed.
 */
public abstract class BaseVideoPlatform {

    public abstract int getStatusCode();

    public abstract void preload(Activity activity, String appKey, String thirdPartyBlockId, String appSecret, VideoEventListener listener);

    public abstract void show(Activity activity, String thirdPartyBlockId, String ourBlockId);

    public abstract String[] requiredPermission();

    public abstract String getPlatformName();

    public boolean dependOnGoogleService() {
        return false;
    }
}
