/** Stand-in for the IronSource SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.UUID;

/**
 * The SDK's static entry point. init with a non-empty app key initialises it and loads a rewarded
 * video, which is loaded again after each show; an empty key leaves it uninitialised, so loads
 * fail. Nothing is shown while the activity is paused. Callbacks come on the main looper.
 */
public class IronSource {
    static String sAdvertiserId;
    static String sUserId;
    static String sAppKey = "";
    static boolean sPaused;
    static boolean sVideoAvailable;
    static boolean sInterstitialReady;
    static RewardedVideoListener sVideoListener;
    static InterstitialListener sInterstitialListener;

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A random id made once per process. */
    public static synchronized String getAdvertiserId(Context context) {
        if (sAdvertiserId == null) {
            sAdvertiserId = UUID.randomUUID().toString();
        }
        return sAdvertiserId;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void init(Activity activity, String appKey) {
        sAppKey = appKey == null ? "" : appKey;
        loadVideo();
    }

    private static void loadVideo() {
        post(() -> {
            sVideoAvailable = !TextUtils.isEmpty(sAppKey);
            if (sVideoListener != null) sVideoListener.onRewardedVideoAvailabilityChanged(sVideoAvailable);
        });
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sVideoListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return sVideoAvailable;
    }

    /** Opened, started, ended, rewarded, closed; then the next video is loaded. */
    public static void showRewardedVideo() {
        final RewardedVideoListener l = sVideoListener;
        final String error = !sVideoAvailable ? "no video available" : sPaused ? "activity paused" : null;
        sVideoAvailable = error != null && sVideoAvailable;
        post(() -> {
            if (l == null) return;
            if (error != null) {
                l.onRewardedVideoAdShowFailed(new IronSourceError(2, error));
                return;
            }
            Placement placement = new Placement("default");
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoAdStarted();
            l.onRewardedVideoAdEnded();
            l.onRewardedVideoAdRewarded(placement);
            l.onRewardedVideoAdClosed();
            loadVideo();
        });
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void loadInterstitial() {
        post(() -> {
            sInterstitialReady = !TextUtils.isEmpty(sAppKey);
            if (sInterstitialListener == null) return;
            if (sInterstitialReady) sInterstitialListener.onInterstitialAdReady();
            else sInterstitialListener.onInterstitialAdLoadFailed(new IronSourceError(1, "not initialised: empty app key"));
        });
    }

    public static boolean isInterstitialReady() {
        return sInterstitialReady;
    }

    /**
     * Opened, show succeeded, clicked (the simulated viewer clicks it), closed; consumes the
     * loaded interstitial.
     */
    public static void showInterstitial() {
        final InterstitialListener l = sInterstitialListener;
        final String error = !sInterstitialReady ? "no interstitial loaded" : sPaused ? "activity paused" : null;
        sInterstitialReady = error != null && sInterstitialReady;
        post(() -> {
            if (l == null) return;
            if (error != null) {
                l.onInterstitialAdShowFailed(new IronSourceError(2, error));
                return;
            }
            l.onInterstitialAdOpened();
            l.onInterstitialAdShowSucceeded();
            l.onInterstitialAdClicked();
            l.onInterstitialAdClosed();
        });
    }

    public static void onPause(Activity activity) {
        sPaused = true;
    }

    public static void onResume(Activity activity) {
        sPaused = false;
    }
}
