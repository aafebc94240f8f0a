/** Stand-in for the Google AdMob SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

/**
 * Holds at most one loaded ad. A load answers on the main looper: an empty ad unit id fails with
 * error code 1 (invalid request), any other id is filled. A show consumes the ad and runs opened,
 * started, rewarded and closed in that order.
 */
public class RewardedVideoAd {

    private RewardedVideoAdListener mListener;
    private Context mContext;
    private boolean mLoaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                if (mListener != null) {
                    mListener.onRewardedVideoAdFailedToLoad(1);
                }
                return;
            }
            mLoaded = true;
            if (mListener != null) {
                mListener.onRewardedVideoAdLoaded();
            }
        });
    }

    /** Plays the loaded ad; without one nothing happens. */
    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mLoaded || mListener == null) {
                return;
            }
            mLoaded = false;
            mListener.onRewardedVideoAdOpened();
            mListener.onRewardedVideoStarted();
            mListener.onRewarded(new RewardItem());
            mListener.onRewardedVideoAdClosed();
        });
    }

    /** Lifecycle forwarding: notes the host; the simulation has no playback to pause. */
    public void resume(Context context) {
        mContext = context;
    }

    public void pause(Context context) {
        mContext = context;
    }

    /** Drops the listener and any loaded ad. */
    public void destroy(Context context) {
        mContext = null;
        mListener = null;
        mLoaded = false;
    }
}
