package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleListener;

/**
 * Adapter that drives Vungle rewarded video for one placement (the third-party block id), sends
 * each stage to ReportHelper and forwards it to the VideoEventListener. mStatusCode moves through
 * 1 (preload), 2 (playable), 3 (started) and 4 (failed).
 */
public class VungleVideo extends BaseVideoPlatform {

    public static final String CLASS_NAME = "com.vungle.ads.VungleAds";
    public static final String NAME = "Vungle";
    public static final String VERSION = "1.0";
    private static final String TAG = "ValretixAds_VungleVideo";

    private int mStatusCode = 0;
    private VideoEventListener mVideoEventListener;
    private String mAppkey = "";
    /**
     * The placement from preload, which is loaded and played.
     */
    private String mBlockId = "";
    /**
     * The block id from show, which the reports and callbacks carry ("" before the first show).
     */
    private String mOurBlockId = "";
    /**
     * Doubles as the "initialised" flag: init runs on the first preload after creation or
     * onDestroy.
     */
    private VungleEventListener mListener;

    public void onResume() {
        VungleAds.onResume();
    }

    public void onPause() {
        VungleAds.onPause();
    }

    /**
     * The SDK drops its ads and listener, so the next preload initialises again.
     */
    public void onDestroy() {
        VungleAds.onDestroy();
        mListener = null;
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "VungleVideo getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(final Activity activity, String appkey, String blockId, String appSecret, VideoEventListener listener) {
        try {
            // Class.forName throws when the Vungle SDK is absent, so preload returns before any
            // field is set.
            if (Class.forName(CLASS_NAME) == null) {
                LogUtil.e(TAG, "Vungle is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "VungleVideo preload: " + appkey + " " + blockId);
        mVideoEventListener = listener;
        // Empty arguments keep the values from an earlier preload.
        if (!TextUtils.isEmpty(appkey)) {
            mAppkey = appkey;
        }
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        mStatusCode = 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    mListener = new VungleEventListener();
                    VungleAds.init(activity.getApplicationContext(), mAppkey, mListener);
                }
                // An ad still playable from an earlier load is ready at once, without loading.
                if (VungleAds.isPlayable(mBlockId)) {
                    mListener.onAdReady(mBlockId);
                } else {
                    VungleAds.load(mBlockId);
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "VungleVideo show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // With nothing playable, show sets 4 and calls onPlayFailed without asking the SDK.
        if (!VungleAds.isPlayable(mBlockId)) {
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
            return;
        }
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("14")
                .setBlockId(mOurBlockId)
                .setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VungleAds.play(mBlockId);
            }
        });
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    /**
     * Receives the Vungle events of this adapter.
     */
    private class VungleEventListener implements VungleListener {

        @Override
        public void onAdReady(String placementId) {
            LogUtil.d(TAG, "onAdReady: " + placementId);
            mStatusCode = 2;
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("04")
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mOurBlockId);
            }
        }

        @Override
        public void onAdStart(String placementId) {
            LogUtil.d(TAG, "onAdStart: " + placementId);
            mStatusCode = 3;
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        @Override
        public void onAdEnd(String placementId, boolean completed) {
            LogUtil.d(TAG, "onAdEnd: " + placementId + " completed: " + completed);
            // Only a completed view earns the reward, reported with "08" before the "07" close.
            if (completed) {
                ReportHelper.Builder builder1 = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder1);
            }
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, completed);
            }
        }

        @Override
        public void onAdClick(String placementId) {
            LogUtil.d(TAG, "onAdClick: " + placementId);
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }

        @Override
        public void onError(String placementId, String message) {
            LogUtil.d(TAG, "onError: " + placementId + " message: " + message);
            // An error while loading (status 1) is a load failure; any other is a play failure.
            boolean loading = mStatusCode == 1;
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                if (loading) {
                    mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, message);
                } else {
                    mVideoEventListener.onPlayFailed(mOurBlockId);
                }
            }
        }
    }
}
