/** Stand-in for the AdColony SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * A request answers on the main looper: it is filled when the SDK was configured with an app id
 * and the zone id is not empty, otherwise it is not filled.
 */
public class AdColony {

    private static String sAppId;
    private static AdColonyAppOptions sAppOptions;
    private static AdColonyRewardListener sRewardListener;

    public static void configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        sAppId = appId;
        sAppOptions = options;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        sRewardListener = listener;
    }

    static AdColonyRewardListener getRewardListener() {
        return sRewardListener;
    }

    public static void requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener,
            AdColonyAdOptions options) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(sAppId) || TextUtils.isEmpty(zoneId)) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            } else {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            }
        });
    }
}
