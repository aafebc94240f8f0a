/** Stand-in for the Vungle SDK, of this project's own small design: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's static entry point. init with a non-empty app id initialises it. load(placement) loads
 * one ad for a non-empty placement once initialised, otherwise it reports an error; play(placement)
 * plays a loaded ad once, and reports an error with none loaded or while paused. Callbacks come
 * on the main looper.
 */
public class VungleAds {
    private static String sAppId;
    private static VungleListener sListener;
    private static final Set<String> sLoaded = new HashSet<>();
    private static boolean sPaused;

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void init(Context context, String appId, VungleListener listener) {
        sAppId = appId;
        sListener = listener;
    }

    public static void load(final String placementId) {
        post(() -> {
            if (sListener == null) return;
            if (TextUtils.isEmpty(sAppId)) {
                sListener.onError(placementId, "not initialised: empty app id");
            } else if (TextUtils.isEmpty(placementId)) {
                sListener.onError(placementId, "empty placement id");
            } else {
                sLoaded.add(placementId);
                sListener.onAdReady(placementId);
            }
        });
    }

    public static boolean isPlayable(String placementId) {
        return sLoaded.contains(placementId);
    }

    /** Start, then end (completed); consumes the ad. */
    public static void play(final String placementId) {
        final String error = !sLoaded.contains(placementId) ? "not playable" : sPaused ? "paused" : null;
        if (error == null) sLoaded.remove(placementId);
        post(() -> {
            if (sListener == null) return;
            if (error != null) {
                sListener.onError(placementId, error);
                return;
            }
            sListener.onAdStart(placementId);
            sListener.onAdEnd(placementId, true);
        });
    }

    public static void onResume() {
        sPaused = false;
    }

    public static void onPause() {
        sPaused = true;
    }

    /** Drops the loaded ads and stops the callbacks. */
    public static void onDestroy() {
        sLoaded.clear();
        sListener = null;
    }
}
