/** Stand-in for the AFK (Yezi) ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.afk.client.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.stub.Viewer;

/**
 * The SDK singleton. Ad status: 0 none, 1 loading, 2 loaded. A load succeeds when init was given
 * a non-empty app id and slot id and fails otherwise; a show plays the loaded video once, and
 * fails with nothing loaded or while the activity is paused. Callbacks go to the listener in the
 * AYAdParams, on the main looper.
 */
public class ADSDK {
    private static ADSDK sInstance;
    private boolean mDebug;
    private boolean mLog;
    private AYAdParams mParams;
    private int mStatus;
    private long mAdCount;
    private boolean mPaused;

    public static synchronized ADSDK getInstance() {
        if (sInstance == null) {
            sInstance = new ADSDK();
        }
        return sInstance;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void log(String msg) {
        if (mDebug || mLog) Log.d("ADSDK", msg);
    }

    public ADSDK setDebug(boolean debug) {
        mDebug = debug;
        return this;
    }

    public ADSDK setLogSwitch(boolean on) {
        mLog = on;
        return this;
    }

    public void init(Activity activity, AYAdParams params) {
        mParams = params;
        mLog = mLog || params.logSwitch;
        mStatus = 0;
    }

    public int getAdStatus(Activity activity) {
        return mStatus;
    }

    public void load(Activity activity) {
        mStatus = 1;
        post(() -> {
            AdEventListener l = mParams == null ? null : mParams.listener;
            log("load");
            if (l == null) {
                mStatus = 0;
                return;
            }
            if (TextUtils.isEmpty(mParams.appId) || TextUtils.isEmpty(mParams.adSlotId)) {
                mStatus = 0;
                l.onNetRequestError("empty app id or slot id");
                return;
            }
            l.onAdExist(true, ++mAdCount);
            mStatus = 2;
            l.onVideoCached(true);
        });
    }

    /**
     * Video start, completion (skipped unless the Viewer watches to the end), video closed;
     * consumes the loaded video.
     */
    public void showAdVideo(Activity activity) {
        final AdEventListener l = mParams == null ? null : mParams.listener;
        final String error = mStatus != 2 ? "no video loaded" : mPaused ? "activity paused" : null;
        mStatus = error == null ? 0 : mStatus;
        post(() -> {
            if (l == null) return;
            if (error != null) {
                l.onVideoError(error);
                return;
            }
            boolean full = Viewer.watchesToEnd;
            l.onVideoStart();
            l.onVideoCompletion(!full);
            l.onVideoClose(full ? 30 : 5);
        });
    }

    public void onResume(Activity activity) {
        mPaused = false;
    }

    public void onPause(Activity activity) {
        mPaused = true;
    }

    /** Drops the loaded video. */
    public void release(Activity activity) {
        mStatus = 0;
    }
}
