package com.valretix.platform.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.listener.SplashAdListener;

/**
 * A splash platform. It calls onAdsReady once loaded; status 2 means ready.
 */
public abstract class BaseSplashPlatform {

    public abstract void preload(Activity activity, String appKey, String appSecret, String thirdBlockId, String ourBlockId, SplashAdListener listener);

    public abstract int getStatusCode(String ourBlockId);

    public abstract void show(ViewGroup container, String thirdBlockId, String ourBlockId);
}
