/** Stand-in for the Xiaomi ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.xiaomi.ad.adView;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.AdSdk;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

/**
 * One interstitial. requestAd loads it when AdSdk was initialised with an app id and the position
 * id is not empty, and reports an error otherwise; show plays it once (view, click, close events)
 * and does nothing with none loaded or a finishing activity. Callbacks come on the main looper.
 */
public class InterstitialAd {
    private final Activity mActivity;
    private AdListener mListener;
    private boolean mReady;

    public InterstitialAd(Context context, Activity activity) {
        mActivity = activity;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public boolean isReady() {
        return mReady;
    }

    public void requestAd(final String posId, AdListener listener) {
        mListener = listener;
        post(() -> {
            AdSdk.log("requestAd " + posId);
            if (TextUtils.isEmpty(AdSdk.getAppId())) {
                mListener.onAdError(AdError.ERROR_NOT_INITIALIZED);
            } else if (TextUtils.isEmpty(posId)) {
                mListener.onAdError(AdError.ERROR_NO_POSITION);
            } else {
                mReady = true;
                mListener.onAdLoaded();
            }
        });
    }

    /** View, click (the simulated viewer clicks it), close events; consumes the ad. */
    public void show() {
        if (!mReady || mActivity.isFinishing()) return;
        mReady = false;
        post(() -> {
            mListener.onAdEvent(new AdEvent(AdEvent.TYPE_VIEW));
            mListener.onAdEvent(new AdEvent(AdEvent.TYPE_CLICK));
            mListener.onAdEvent(new AdEvent(AdEvent.TYPE_CLOSE));
        });
    }
}
