/** Stand-in for the Tapjoy SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.tapjoy;

import android.content.Context;
import android.text.TextUtils;

/**
 * A named placement. requestContent loads one video when Tapjoy is connected and the name is not
 * empty, otherwise the request fails; showContent plays it once.
 */
public class TJPlacement {
    private final String mName;
    private final TJPlacementListener mListener;
    private TJPlacementVideoListener mVideoListener;
    private volatile boolean mContent;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        mName = name;
        mListener = listener;
    }

    public void setVideoListener(TJPlacementVideoListener listener) {
        mVideoListener = listener;
    }

    public void requestContent() {
        Tapjoy.post(() -> {
            Tapjoy.log("requestContent: " + mName);
            if (!Tapjoy.sConnected || TextUtils.isEmpty(mName)) {
                mListener.onRequestFailure(this, new TJError(1, Tapjoy.sConnected ? "empty placement name" : "not connected"));
                return;
            }
            mListener.onRequestSuccess(this);
            mContent = true;
            mListener.onContentReady(this);
        });
    }

    public boolean isContentAvailable() {
        return mContent;
    }

    /** The simulated video is held in memory, so available content is ready at once. */
    public boolean isContentReady() {
        return mContent;
    }

    /** Content show, video start, video complete, dismiss; consumes the content. */
    public void showContent() {
        final String error = !mContent ? "no content" : Tapjoy.sStopped ? "activity stopped" : null;
        mContent = error != null && mContent;
        Tapjoy.post(() -> {
            if (error != null) {
                if (mVideoListener != null) mVideoListener.onVideoError(this, error);
                return;
            }
            mListener.onContentShow(this);
            if (mVideoListener != null) {
                mVideoListener.onVideoStart(this);
                mVideoListener.onVideoComplete(this);
            }
            mListener.onContentDismiss(this);
        });
    }
}
