/** Stand-in for the Lenovo Lestore ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.lestore.ad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lestore.ad.sdk.listener.VideoAdvertListener;

/**
 * One rewarded video. A load succeeds once LestoreAD.init has run and fails before; a show plays
 * the loaded video once, and showing with none loaded reports a failed request. Callbacks come on
 * the main looper.
 */
public class VideoAdvert {
    private final String mAdId;
    private VideoAdvertListener mListener;
    private boolean mLoaded;

    public VideoAdvert(Activity activity, String adId, VideoAdvertListener listener) {
        mAdId = adId;
        mListener = listener;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void loadVideoAd() {
        post(() -> {
            if (mListener == null) return;
            if (LestoreAD.sContext == null) {
                mListener.onVideoRequestFailed("LestoreAD not initialised");
                return;
            }
            mLoaded = true;
            mListener.onVideoRequestSuccess();
        });
    }

    /** Show success, then dismiss; consumes the loaded video. */
    public void showVideoAd() {
        final boolean show = mLoaded;
        mLoaded = false;
        post(() -> {
            if (mListener == null) return;
            if (!show) {
                mListener.onVideoRequestFailed("no video loaded for ad id '" + mAdId + "'");
                return;
            }
            mListener.onVideoShowSuccess();
            mListener.onVideoDismiss();
        });
    }

    /** Drops the video and stops the callbacks. */
    public void destroy() {
        mLoaded = false;
        mListener = null;
    }
}
