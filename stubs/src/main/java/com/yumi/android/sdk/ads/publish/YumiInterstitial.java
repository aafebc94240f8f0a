/** Stand-in for the Yumi ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

/**
 * Interstitial of one app. A request prepares one when the app key is not empty and fails
 * otherwise; a show plays it, and fails with nothing prepared. With autoReload the next one is
 * requested after each close. Callbacks come on the main looper.
 */
public class YumiInterstitial {
    private final String mAppKey;
    private final boolean mAutoReload;
    private IYumiInterstititalListener mListener;
    private boolean mPrepared;

    public YumiInterstitial(Activity activity, String appKey, boolean autoReload) {
        mAppKey = appKey;
        mAutoReload = autoReload;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void setInterstitialEventListener(IYumiInterstititalListener listener) {
        mListener = listener;
    }

    public void requestYumiInterstitial() {
        post(() -> {
            mPrepared = !TextUtils.isEmpty(mAppKey);
            if (mListener == null) return;
            if (mPrepared) mListener.onInterstitialPrepared();
            else mListener.onInterstitialPreparedFailed("empty app key");
        });
    }

    /**
     * Exposure, click (the simulated viewer clicks it), close. keepAd true leaves the
     * interstitial prepared for another show.
     */
    public void showInterstitial(boolean keepAd) {
        final boolean show = mPrepared;
        mPrepared = show && keepAd;
        final IYumiInterstititalListener l = mListener;
        post(() -> {
            if (l == null) return;
            if (!show) {
                l.onInterstitialPreparedFailed("no interstitial prepared");
                return;
            }
            l.onInterstitialExposure();
            l.onInterstitialClicked();
            l.onInterstitialClosed();
            if (mAutoReload && !keepAd) requestYumiInterstitial();
        });
    }

    /** Drops the interstitial and stops the callbacks. */
    public void onDestory() {
        mPrepared = false;
        mListener = null;
    }
}
