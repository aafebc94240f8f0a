/** Stand-in for the Aliyun NGA SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package cn.sirius.nga.properties;

import android.os.Handler;
import android.os.Looper;

/** Holds one loaded video; showAd plays it once: onShowAd, onCompletedAd, onCloseAd. */
public class NGAVideoController extends NGAdController {

    private final NGAVideoListener mListener;
    private boolean mCached = true;

    NGAVideoController(NGAVideoListener listener) {
        mListener = listener;
    }

    @Override
    public boolean hasCacheAd() {
        return mCached;
    }

    public void showAd() {
        if (!mCached) {
            return;
        }
        mCached = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            mListener.onShowAd();
            mListener.onCompletedAd();
            mListener.onCloseAd();
        });
    }
}
