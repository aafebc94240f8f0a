/** Stand-in for the Kingsoft (Ksyun) ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.ksc.ad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK singleton. init succeeds with a non-empty app id; loadAd then loads one rewarded video
 * for the app, which any non-empty slot may show once. loadAd before a successful init, or a show
 * with nothing loaded or while the activity is paused, fails. Callbacks come on the main looper.
 */
public class KsyunAdSdk {
    private static KsyunAdSdk sInstance;
    private String mAppId;
    private KsyunAdSdkConfig mConfig;
    private IKsyunAdListener mAdListener;
    private boolean mLoaded;
    private boolean mPaused;

    public static synchronized KsyunAdSdk getInstance() {
        if (sInstance == null) {
            sInstance = new KsyunAdSdk();
        }
        return sInstance;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void init(Activity activity, final String appId, KsyunAdSdkConfig config, final IKsyunAdInitResultListener listener) {
        mConfig = config;
        post(() -> {
            if (TextUtils.isEmpty(appId)) {
                listener.onFailure(1, "empty app id");
                return;
            }
            mAppId = appId;
            Map<String, String> info = new HashMap<>();
            info.put("appId", appId);
            info.put("sdkEnvironment", String.valueOf(mConfig.getSdkEnvironment()));
            listener.onSuccess(info);
        });
    }

    public void setAdListener(IKsyunAdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(final IKsyunAdLoadListener listener) {
        post(() -> {
            if (mAppId == null) {
                listener.onAdInfoFailed(2, "sdk not initialised");
                return;
            }
            listener.onAdInfoSuccess();
            mLoaded = true;
            listener.onAdLoaded(mAppId);
        });
    }

    public boolean hasAd(String slotId) {
        return mLoaded && !TextUtils.isEmpty(slotId);
    }

    /** Show success, complete, close; consumes the loaded video. */
    public void showAd(Activity activity, final String slotId) {
        final IKsyunAdListener l = mAdListener;
        final String error = !hasAd(slotId) ? "no ad for slot" : mPaused ? "activity paused" : null;
        mLoaded = error != null && mLoaded;
        post(() -> {
            if (l == null) return;
            if (error != null) {
                l.onShowFailed(slotId, 3, error);
                return;
            }
            l.onShowSuccess(slotId);
            l.onADComplete(slotId);
            l.onADClose(slotId);
        });
    }

    public void onPause(Activity activity) {
        mPaused = true;
    }

    public void onResume(Activity activity) {
        mPaused = false;
    }

    /** Drops the loaded video. */
    public void onDestroy(Activity activity) {
        mLoaded = false;
    }
}
