/*
 * Shows the SDK's use from a host Activity. onCreate initialises ValretixAds with the app key,
 * creates the rewarded-video ad with this activity as listener, and starts a main-thread poll. The
 * poll shows the ad once isReady answers true for the block and otherwise retries a second later.
 * The lifecycle methods forward resume, pause and destroy to ValretixVideoAd's static hooks, and
 * onDestroy also stops the poll. The listener callbacks only write to the log.
 */
package com.valretix.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixVideoAd;

/**
 * What an app does with the SDK: start it, build the rewarded-video ad, show it once it is ready
 * (asking once a second), and log every callback.
 */
public class ExampleActivity extends Activity implements IValretixAdsListener {
    public static final String TAG = "ValretixExample";
    private static final String BLOCK_ID = "video_1";

    /**
     * Bound to the main looper, so the poll and show run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ValretixVideoAd mVideoAd;

    private final Runnable mShowWhenReady = new Runnable() {
        @Override
        public void run() {
            // Showing ends the poll, since only the not-ready branch posts the runnable again; the
            // delay is 1000 ms.
            if (mVideoAd.isReady(BLOCK_ID)) {
                Log.i(TAG, "isReady(" + BLOCK_ID + ") true: show");
                mVideoAd.show(ExampleActivity.this, BLOCK_ID);
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialisation comes before the ad object is created and before the first readiness
        // check.
        ValretixAds.init(getApplicationContext(), "demo_app_key");
        mVideoAd = new ValretixVideoAd(this, this);
        mHandler.post(mShowWhenReady);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ValretixVideoAd.onResume();
    }

    @Override
    protected void onPause() {
        // Forwarded before super.onPause, the reverse of onResume's order.
        ValretixVideoAd.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending poll, so show is never attempted on a destroyed activity.
        mHandler.removeCallbacks(mShowWhenReady);
        ValretixVideoAd.onDestroy();
        super.onDestroy();
    }

    public void onAdsReady(String blockId) {
        Log.i(TAG, "onAdsReady(" + blockId + ")");
    }

    public void onAdsPresent(String blockId) {
        Log.i(TAG, "onAdsPresent(" + blockId + ")");
    }

    public void onAdsClick(String blockId) {
        Log.i(TAG, "onAdsClick(" + blockId + ")");
    }

    public void onAdsDismissed(String blockId, ValretixAds.FinishState state) {
        Log.i(TAG, "onAdsDismissed(" + blockId + ", " + state + ")");
    }

    public void onAdsFailure(String blockId, ValretixAdsError error, String message) {
        Log.i(TAG, "onAdsFailure(" + blockId + ", " + error + ", " + message + ")");
    }
}
