/** Stand-in for the Domob independent video SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.pad.android_independent_video_sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK caches one video by itself: init starts a load, and so does the end of each showing.
 * A load answers every listener on the main looper: start, then with a non-empty app key
 * videoVailable(VideoStateFinishedCache) and videoDidFinishLoad(true), without one
 * videoDidFinishLoad(false) and videoDidLoadError. checkVideoAvailable answers the cache state.
 * A present consumes the video and runs will present, complete play and closed; with no video it
 * reports a play error.
 */
public class IndependentVideoManager {

    private static IndependentVideoManager sInstance;
    private final List<IndependentVideoListener> mListeners = new ArrayList<>();
    private String mAppKey;
    private boolean mAlertDisabled;
    private boolean mLoading;
    private boolean mCached;

    /** Returns the one shared manager. */
    public static IndependentVideoManager newInstance() {
        if (sInstance == null) {
            sInstance = new IndependentVideoManager();
        }
        return sInstance;
    }

    public void init(Activity activity, String appKey) {
        mAppKey = appKey;
        load();
    }

    /** Turns the SDK's alert off or on; the simulation shows no alert either way. */
    public void disableShowAlert(Activity activity, boolean disable) {
        mAlertDisabled = disable;
    }

    public void addIndependentVideoListener(IndependentVideoListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeIndependentVideoListener(IndependentVideoListener listener) {
        mListeners.remove(listener);
    }

    public void checkVideoAvailable(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            IndependentVideoAvailableState state = mCached ? IndependentVideoAvailableState.VideoStateFinishedCache
                    : mLoading ? IndependentVideoAvailableState.VideoStateDownloading
                    : IndependentVideoAvailableState.VideoStateNoExist;
            for (IndependentVideoListener l : new ArrayList<>(mListeners)) {
                l.videoVailable(state);
            }
        });
    }

    public void presentIndependentVideo(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<IndependentVideoListener> listeners = new ArrayList<>(mListeners);
            if (!mCached) {
                for (IndependentVideoListener l : listeners) {
                    l.videoPlayError("no video cached");
                }
                return;
            }
            mCached = false;
            for (IndependentVideoListener l : listeners) {
                l.videoWillPresent();
                l.videoCompletePlay();
                l.videoDidClosed();
            }
            load();
        });
    }

    private void load() {
        mLoading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            mLoading = false;
            boolean filled = !TextUtils.isEmpty(mAppKey);
            mCached = filled;
            for (IndependentVideoListener l : new ArrayList<>(mListeners)) {
                l.videoDidStartLoad();
                if (filled) {
                    l.videoVailable(IndependentVideoAvailableState.VideoStateFinishedCache);
                    l.videoDidFinishLoad(true);
                } else {
                    l.videoDidFinishLoad(false);
                    l.videoDidLoadError("no video for app key " + mAppKey);
                }
            }
        });
    }
}
