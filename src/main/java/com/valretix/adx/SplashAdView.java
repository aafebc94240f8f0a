/*
 * Builds a splash ad view in code, adds it to the given container, reports it as presented and
 * starts a one-second countdown on a main-looper handler. Each tick lowers the seconds left until
 * zero ends the ad as completed; a skip tap ends it as skipped. onResume and onPause start and
 * stop the ticks, onDestory removes the view silently, and finish adds the dismissed callback
 * after it.
 */
package com.valretix.adx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valretix.ValretixAds;
import com.valretix.adutil.parser.AdData;
import com.valretix.listener.SplashAdListener;

/**
 * The DSP splash ad in its container: the image full size, a "Skip" button and a countdown of the
 * ad's wait time. Built on the UI thread; tells the listener present, click, skip and dismissed.
 */
public class SplashAdView {

    private final ViewGroup mContainer;
    private final FrameLayout mRoot;
    private final TextView mSkip;
    private final SplashAdListener mListener;
    private final String mBlockId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Taken once the view is in its container, so the skip callback's duration counts from
     * presentation, paused time included.
     */
    private final long mShownAt;
    private long mSecondsLeft;
    /**
     * Guards onResume so two calls never post two ticks that would count down twice as fast.
     */
    private boolean mCounting;
    private boolean mFinished;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Example: a wait time of 3 shows Skip 3, then Skip 2 after one second, Skip 1 after
            // two, and completes after three; a wait time of 0 or less completes on the first
            // tick.
            mSecondsLeft--;
            if (mSecondsLeft <= 0) {
                finish(ValretixAds.FinishState.COMPLETED);
            } else {
                mSkip.setText("Skip " + mSecondsLeft);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public SplashAdView(Activity activity, ViewGroup container, AdData.AdInfo adInfo, Bitmap bitmap,
                        SplashAdListener listener) {
        mContainer = container;
        mListener = listener;
        mBlockId = adInfo.getpBlockId();
        // adInfo and its extra info must be non-null, or the constructor throws before any view is
        // built.
        mSecondsLeft = adInfo.getExtraInfo().getWaitTime();

        mRoot = new FrameLayout(activity);
        mRoot.setBackgroundColor(Color.BLACK);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageBitmap(bitmap);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mFinished && mListener != null) {
                    mListener.onAdsClick(mBlockId);
                }
            }
        });
        mRoot.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Eight density-independent pixels converted to pixels, e.g. 16 on a density of 2, so the
        // button keeps its size across screens.
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        mSkip = new TextView(activity);
        mSkip.setText("Skip " + mSecondsLeft);
        mSkip.setTextColor(Color.WHITE);
        mSkip.setBackgroundColor(0x80000000);
        mSkip.setPadding(2 * pad, pad, 2 * pad, pad);
        mSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFinished) {
                    return;
                }
                if (mListener != null) {
                    mListener.onAdSkip(SystemClock.elapsedRealtime() - mShownAt);
                }
                finish(ValretixAds.FinishState.SKIPPED);
            }
        });
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        skipParams.setMargins(pad, 2 * pad, 2 * pad, pad);
        mRoot.addView(mSkip, skipParams);

        container.addView(mRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The view is attached before the present callback, and the countdown starts only after
        // it.
        mShownAt = SystemClock.elapsedRealtime();
        if (mListener != null) {
            mListener.onAdsPresent(mBlockId);
        }
        onResume();
    }

    /**
     * Resumes the countdown (the current second starts afresh).
     */
    public void onResume() {
        if (!mFinished && !mCounting) {
            mCounting = true;
            mHandler.postDelayed(mTick, 1000);
        }
    }

    /**
     * Pauses the countdown.
     */
    public void onPause() {
        mCounting = false;
        mHandler.removeCallbacks(mTick);
    }

    /**
     * Stops the countdown and removes the ad from its container, without callbacks.
     */
    public void onDestory() {
        // Set before the view is removed so no later click or onResume acts on the detached ad.
        mFinished = true;
        onPause();
        mContainer.removeView(mRoot);
    }

    private void finish(ValretixAds.FinishState state) {
        // Tearing down first means the dismissed callback comes after the ad is removed and marked
        // finished, so a second tap cannot reach it again.
        onDestory();
        if (mListener != null) {
            mListener.onAdsDismissed(mBlockId, state);
        }
    }
}
