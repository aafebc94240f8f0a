/** Stand-in for the Yumi ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.stub.Viewer;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

/**
 * Rewarded media of one app. A request prepares a video when the app key is not empty (there is no
 * load callback: isMediaPrepared tells); a show plays it once and then prepares the next. Showing
 * with nothing prepared does nothing. Callbacks come on the main looper.
 */
public class YumiMedia {
    private final String mAppKey;
    private IYumiMediaListener mListener;
    private boolean mPrepared;

    public YumiMedia(Activity activity, String appKey) {
        mAppKey = appKey;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void setMediaEventListner(IYumiMediaListener listener) {
        mListener = listener;
    }

    public void requestYumiMedia() {
        post(() -> mPrepared = !TextUtils.isEmpty(mAppKey));
    }

    public boolean isMediaPrepared() {
        return mPrepared;
    }

    /**
     * Exposure, incentive (when the Viewer watches to the end), close; consumes the video and
     * requests the next.
     */
    public void showMedia() {
        if (!mPrepared) return;
        mPrepared = false;
        final IYumiMediaListener l = mListener;
        post(() -> {
            if (l != null) {
                l.onMediaExposure();
                if (Viewer.watchesToEnd) {
                    l.onMediaIncentived();
                }
                l.onMediaClosed();
            }
            requestYumiMedia();
        });
    }

    /** Drops the video and stops the callbacks. */
    public void onDestory() {
        mPrepared = false;
        mListener = null;
    }
}
