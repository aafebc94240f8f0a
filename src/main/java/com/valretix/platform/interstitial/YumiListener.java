/*
 * Bridges Yumi's interstitial callbacks to the SDK's own events for one YumiInterstitial. Each
 * callback logs, updates the owner's status where the stage changes it, reports, and then forwards
 * to the listener, so the report is sent before the listener runs. Preparation failure is the only
 * stage that sends no report. The listener may be null; the owner may not, because every callback
 * reads its block id.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

/**
 * Receives the Yumi interstitial events for a YumiInterstitial: it sets the owner's statusCode
 * (2 prepared, 3 shown, 4 failed), reports each stage with the owner's block id and forwards it
 * to the InterstitialAdEventListener.
 */
public class YumiListener implements IYumiInterstititalListener {
    private static final String TAG = "ValretixAds_YumiListener";
    private final InterstitialAdEventListener mListener;
    /**
     * The block id is read from the owner at each event, not copied here at construction.
     */
    private final YumiInterstitial mOwner;

    /**
     * appCtx and activity are not needed by the events; the callbacks only use the listener and
     * the owner.
     */
    public YumiListener(Context appCtx, Activity activity, InterstitialAdEventListener listener, YumiInterstitial owner) {
        mListener = listener;
        mOwner = owner;
    }

    /**
     * Builds one interstitial report of the given event type, tagged with the owner's block id and
     * with Yumi's NAME and VERSION as DSP id and version.
     */
    private void report(String eventType) {
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType)
                .setBlockId(mOwner.getOurBlockId())
                .setDspId(YumiInterstitial.NAME)
                .setDspVersion(YumiInterstitial.VERSION);
        ReportHelper.getInstance().reportInterstitial(builder);
    }

    @Override
    public void onInterstitialPrepared() {
        LogUtil.d(TAG, "onInterstitialPrepared");
        // Set before the listener runs, so a status check made from inside onCacheReady already
        // sees the prepared state.
        mOwner.statusCode = 2;
        report("04");
        if (mListener != null) {
            mListener.onCacheReady(mOwner.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialPreparedFailed(String error) {
        LogUtil.d(TAG, "onInterstitialPreparedFailed: " + error);
        // Yumi's error text becomes the message. The error is always INTERNAL_ERROR, and no report
        // is sent.
        mOwner.statusCode = 4;
        if (mListener != null) {
            mListener.onAdFailed(mOwner.getOurBlockId(), ValretixAdsError.INTERNAL_ERROR, error);
        }
    }

    @Override
    public void onInterstitialExposure() {
        LogUtil.d(TAG, "onInterstitialExposure");
        mOwner.statusCode = 3;
        report("05");
        if (mListener != null) {
            mListener.onAdShow(mOwner.getOurBlockId(), YumiInterstitial.NAME);
        }
    }

    @Override
    public void onInterstitialClicked() {
        LogUtil.d(TAG, "onInterstitialClicked");
        report("06");
        if (mListener != null) {
            mListener.onAdClick(mOwner.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialClosed() {
        LogUtil.d(TAG, "onInterstitialClosed");
        // Click and close leave the status unchanged, so after a close it stays 3 until the next
        // preparation.
        report("07");
        if (mListener != null) {
            mListener.onAdClose(mOwner.getOurBlockId());
        }
    }
}
