/** Stand-in for the Chartboost SDK: a plain simulated ad network, so the adapters run. Nothing is fetched. */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * One global delegate; ads are cached per location, interstitials and rewarded videos apart.
 * Every answer is posted to the main looper. A cache request fails (NO_AD_FOUND) when the SDK
 * was not started with a non-empty app id or the location is empty; otherwise the location holds
 * one ad. A show consumes it, if the delegate's shouldDisplay* agrees: an interstitial runs
 * display, click, dismiss (the simulated viewer clicks it); a rewarded video runs display,
 * complete (reward 1), close, dismiss. Showing an empty location reports a load failure.
 */
public class Chartboost {

    private static final Set<String> sInterstitials = new HashSet<>();
    private static final Set<String> sRewardedVideos = new HashSet<>();
    /** Answers when no delegate is installed: its callbacks do nothing. */
    private static final ChartboostDelegate NO_DELEGATE = new ChartboostDelegate();
    private static ChartboostDelegate sDelegate;
    private static String sAppId;
    private static Activity sActivity;
    private static boolean sActivityCallbacks = true;
    private static CBLogging.Level sLoggingLevel;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sActivity = activity;
        sAppId = appId;
        post(() -> delegate().didInitialize());
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        sLoggingLevel = level;
    }

    /** Whether the SDK follows the activity lifecycle itself; false means the host forwards it. */
    public static void setActivityCallbacks(boolean enabled) {
        sActivityCallbacks = enabled;
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    /** Lifecycle forwarding: the SDK notes its host activity; the simulation has nothing to pause. */
    public static void onCreate(Activity activity) {
        sActivity = activity;
    }

    public static void onStart(Activity activity) {
        sActivity = activity;
    }

    public static void onResume(Activity activity) {
        sActivity = activity;
    }

    public static void onPause(Activity activity) {
        sActivity = activity;
    }

    public static void onStop(Activity activity) {
        sActivity = activity;
    }

    public static void onDestroy(Activity activity) {
        if (sActivity == activity) {
            sActivity = null;
        }
    }

    public static void cacheInterstitial(final String location) {
        post(() -> {
            if (canFill(location)) {
                sInterstitials.add(location);
                delegate().didCacheInterstitial(location);
            } else {
                delegate().didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return sInterstitials.contains(location);
    }

    public static void showInterstitial(final String location) {
        post(() -> {
            if (!sInterstitials.contains(location)) {
                delegate().didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            } else if (delegate().shouldDisplayInterstitial(location)) {
                sInterstitials.remove(location);
                delegate().didDisplayInterstitial(location);
                delegate().didClickInterstitial(location);
                delegate().didDismissInterstitial(location);
            }
        });
    }

    public static void cacheRewardedVideo(final String location) {
        post(() -> {
            if (canFill(location)) {
                sRewardedVideos.add(location);
                delegate().didCacheRewardedVideo(location);
            } else {
                delegate().didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return sRewardedVideos.contains(location);
    }

    public static void showRewardedVideo(final String location) {
        post(() -> {
            if (!sRewardedVideos.contains(location)) {
                delegate().didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
            } else if (delegate().shouldDisplayRewardedVideo(location)) {
                sRewardedVideos.remove(location);
                delegate().didDisplayRewardedVideo(location);
                delegate().didCompleteRewardedVideo(location, 1);
                delegate().didCloseRewardedVideo(location);
                delegate().didDismissRewardedVideo(location);
            }
        });
    }

    private static boolean canFill(String location) {
        return !TextUtils.isEmpty(sAppId) && !TextUtils.isEmpty(location);
    }

    /** The delegate installed when an answer runs. */
    private static ChartboostDelegate delegate() {
        return sDelegate != null ? sDelegate : NO_DELEGATE;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
