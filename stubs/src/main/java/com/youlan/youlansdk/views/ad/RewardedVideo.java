/** Stand-in for the Youlan ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.youlan.youlansdk.views.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youlan.youlansdk.AdManager;
import com.youlan.youlansdk.listeners.RewardedVideoListener;

/**
 * One rewarded video of an ad space. start loads it once AdManager is initialised and the ad space
 * id is not empty, and fails otherwise; showAdActivity plays it once, and fails with nothing
 * loaded, while paused or when the activity is finishing. The simulated video lasts the minimum duration set. Callbacks come on
 * the main looper.
 */
public class RewardedVideo {
    private final Activity mActivity;
    private int mWidth;
    private int mHeight;
    private int mMinDuration;
    private int mMaxDuration;
    private String mAdSpaceId;
    private RewardedVideoListener mListener;
    private boolean mLoaded;
    private boolean mPaused;

    public RewardedVideo(Activity activity) {
        mActivity = activity;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setMnd(int seconds) {
        mMinDuration = seconds;
    }

    public void setMxd(int seconds) {
        mMaxDuration = seconds;
    }

    public void setAdSpaceId(String id) {
        mAdSpaceId = id;
    }

    public void setListener(RewardedVideoListener listener) {
        mListener = listener;
    }

    public void start() {
        post(() -> {
            if (mListener == null) return;
            if (!AdManager.isInitialized() || TextUtils.isEmpty(mAdSpaceId)) {
                mListener.failed(AdManager.isInitialized() ? "empty ad space id" : "AdManager not initialised");
                return;
            }
            mLoaded = true;
            mListener.onAdReady();
        });
    }

    public boolean hasAd() {
        return mLoaded;
    }

    /** Play started, successful view, finished, closed, browser closed; consumes the video. */
    public void showAdActivity() {
        final RewardedVideoListener l = mListener;
        final String error = !mLoaded ? "no ad loaded" : mPaused ? "paused" : mActivity.isFinishing() ? "activity finishing" : null;
        mLoaded = error != null && mLoaded;
        post(() -> {
            if (l == null) return;
            if (error != null) {
                l.failed(error);
                return;
            }
            l.onPlayStarted(mMinDuration, false);
            l.wasSuccessfulView();
            l.finished();
            l.closed();
            l.browserClosed();
        });
    }

    public void onResume() {
        mPaused = false;
    }

    public void onPause() {
        mPaused = true;
    }

    /** Drops the video and stops the callbacks. */
    public void onDestroy() {
        mLoaded = false;
        mListener = null;
    }
}
