/*
 * Adapts the RewardedVideo ad view and AdManager to BaseVideoPlatform: preload sets up AdManager
 * and builds a fresh RewardedVideo on the UI thread, show opens its ad activity, and the inner
 * listener turns its callbacks into ReportHelper events and VideoEventListener calls. mStatusCode
 * becomes 1 when preload starts, 2 on onAdReady, 3 when the ad browser closes, and 4 on a null
 * activity or a load failure. show needs status 2 and a view whose hasAd is true, so a show before
 * onAdReady does nothing. After browserClosed destroys the view, another preload is needed before
 * the next show.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.youlan.youlansdk.AdManager;
import com.youlan.youlansdk.listeners.AdManagerListener;
import com.youlan.youlansdk.listeners.RewardedVideoListener;
import com.youlan.youlansdk.views.ad.RewardedVideo;

/**
 * Youlan Video广告
 */
public class YoulanVideo extends BaseVideoPlatform {
    public static final String NAME = "Youlan";
    public static final String VERSION = "1.0.6";
    private static final String TAG = "ValretixAds_YoulanVideo";
    public static final String CLASS_NAME = "com.youlan.youlansdk.views.ad.RewardedVideo";

    private Activity mActivity;
    private int mStatusCode = 0;
    private VideoEventListener mVideoEventListener;

    /**
     * Rebuilt on every preload and dropped on browserClosed; while it is null, show and the
     * lifecycle methods do nothing.
     */
    private RewardedVideo mRewardedVideo;

    /**
     * Null until a non-empty id is given; blank arguments to later preloads keep the stored
     * values.
     */
    private String mBlockId;
    private String mAppkey;

    /**
     * Set only by show, so ready and failure callbacks before the first show carry the empty
     * string.
     */
    private String mOurBlockId = "";
    private boolean isReward = false;
    private boolean isInit = false;

    @Override
    public int getStatusCode() {
        // Logs on every call, so a caller that polls produces one log line per poll.
        LogUtil.i(TAG, "YoulanVideo getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appkey, String blockId, String appSecret, VideoEventListener listener) {
        Class<?> clazz = null;
        try {
            // Class.forName throws when RewardedVideo is not on the classpath; preload then
            // returns with the status unchanged.
            clazz = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (clazz == null) {
            return;
        }

        // A null activity is reported only through status 4; no listener callback is made for it.
        if (activity == null) {
            mStatusCode = 4;
            return;
        }

        mActivity = activity;
        if (!TextUtils.isEmpty(blockId)) {
            this.mBlockId = blockId;
        }
        if (!TextUtils.isEmpty(appkey)) {
            this.mAppkey = appkey;
        }

        // A null listener keeps the one registered by an earlier preload.
        if (listener != null) {
            this.mVideoEventListener = listener;
        }

        LogUtil.i(TAG, "YoulanVideo preload: " + mBlockId);

        // Status 1 and event 03 are set before any SDK work, so the request is reported even when
        // the load later fails.
        mStatusCode = 1;
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // Both runnables go through runOnUiThread from the same thread, so they run in this order:
        // AdManager setup first, then the new RewardedVideo.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isInit) {
                    AdManager adManager = AdManager.getInstance();
                    AdManager.setClientId(mAppkey);
                    AdManager.setManagerListener(new AdManagerListener() {
                        @Override
                        public void initSuccess() {
                            LogUtil.d(TAG, "initSuccess");
                        }

                        @Override
                        public void initFailed() {
                            LogUtil.d(TAG, "initFailed");
                        }
                    });

                    adManager.init(mActivity);
                }
            }
        });

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The previous view is destroyed first, so a preload while an ad is loaded drops
                // that ad and the status stays 1 until the new view reports ready.
                if (mRewardedVideo != null) {
                    mRewardedVideo.onDestroy();
                    mRewardedVideo = null;
                }
                VideoListener videoListener = new VideoListener();
                mRewardedVideo = new RewardedVideo(mActivity);
                // start begins loading with these settings; the result arrives through onAdReady
                // or failed.
                mRewardedVideo.setSize(1280, 720);
                mRewardedVideo.setMnd(15);
                mRewardedVideo.setMxd(30);
                mRewardedVideo.setAdSpaceId(mBlockId);
                mRewardedVideo.setListener(videoListener);
                mRewardedVideo.start();
            }
        });

    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "YoulanVideo show: " + blockId + "   " + ourBlockId);

        if (!TextUtils.isEmpty(ourBlockId)) {
            this.mOurBlockId = ourBlockId;
        }

        if (mRewardedVideo != null) {
            // Both the stored status and the view's own hasAd must agree; otherwise the call is
            // dropped with no callback.
            if (mStatusCode == 2 && mRewardedVideo.hasAd()) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("14")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRewardedVideo.showAdActivity();
                    }
                });
            }
        }
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    /**
     * Lifecycle calls reach only the current view; before preload or after browserClosed they do
     * nothing.
     */
    public void onResume() {
        if (mRewardedVideo != null) {
            mRewardedVideo.onResume();
        }
    }

    public void onPause() {
        if (mRewardedVideo != null) {
            mRewardedVideo.onPause();
        }
    }

    /**
     * Destroys the view but leaves the field set; preload destroys it again and replaces it.
     */
    public void onDestroy() {
        if (mRewardedVideo != null) {
            mRewardedVideo.onDestroy();
        }
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    /**
     * Writes the outer mStatusCode, isReward and mRewardedVideo, which preload and show read.
     */
    private class VideoListener implements RewardedVideoListener {

        @Override
        public void finished() {
            LogUtil.d(TAG, "finished");
            // Marks the reward; browserClosed reads it and then clears it.
            isReward = true;
        }

        @Override
        public void wasSuccessfulView() {
            LogUtil.d(TAG, "wasSuccessfulView");
        }

        @Override
        public void onPlayStarted(int durationSeconds, boolean isReplay) {
            LogUtil.d(TAG, "onPlayStarted: " + durationSeconds + "   " + isReplay);
            // Replays are not reported again, and the status is not changed here, so it stays 2
            // during play until browserClosed sets 3.
            if (!isReplay) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("05")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                }
            }
        }

        @Override
        public void onAdReady() {
            LogUtil.d(TAG, "onAdReady");
            // Ready is recorded before the listener check, so show works even when no listener is
            // registered.
            mStatusCode = 2;
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("04")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mOurBlockId);
            }
        }

        @Override
        public void failed(String message) {
            LogUtil.d(TAG, "failed: " + message);
            // Sets failure status 4 whether or not a listener is present; the message is passed
            // through unchanged.
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, message);
            }
        }

        @Override
        public void closed() {
            // Only logs; the finish path runs from browserClosed instead.
            LogUtil.d(TAG, "closed");
        }

        @Override
        public void browserClosed() {
            LogUtil.d(TAG, "browserClosed");
            // Status 3 plus the nulled view mean show does nothing until the next preload builds a
            // new view.
            mStatusCode = 3;
            if (mRewardedVideo != null) {
                mRewardedVideo.onDestroy();
                mRewardedVideo = null;
            }
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            // Event 08 follows 07 only when finished fired during this play; onVideoFinished then
            // gets true, otherwise false.
            if (isReward) {
                ReportHelper.Builder rewardBuilder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(rewardBuilder);
            }

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }

            // Reset so the next play starts without a reward.
            isReward = false;
        }
    }
}
