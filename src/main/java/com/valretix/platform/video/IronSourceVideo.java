/*
 * Wraps the IronSource rewarded-video SDK behind the BaseVideoPlatform contract. preload checks
 * that the SDK class can be loaded, starts an advertiser-id lookup, reports a preload event and,
 * on the UI thread, initialises the SDK once with a single shared listener. show plays a video
 * when the SDK says one is available and otherwise fails at once. The inner listener turns SDK
 * callbacks into report events, status-code changes and VideoEventListener calls. All of these are
 * tagged with the block id saved by the latest show. mStatusCode, isReward and mOurBlockId are
 * shared between the public methods and those callbacks.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

public class IronSourceVideo extends BaseVideoPlatform {

    /**
     * Class.forName in preload looks up this name and throws ClassNotFoundException when the SDK
     * is absent, so preload returns before touching any state.
     */
    public static final String CLASS_NAME = "com.ironsource.mediationsdk.IronSource";
    /**
     * IronSource 的 name
     */
    public static final String NAME = "Supersonic";
    /**
     * IronSource 的版本号
     */
    public static final String VERSION = "6.7.3";
    /**
     * 日志的 TAG
     */
    private static final String TAG = "ValretixAds_IronSourceVideo";

    /**
     * 平台视频回调的状态码
     */
    private int mStatusCode = 0;

    /**
     * 平台视频回调的 Listener，调用前做了判空处理
     */
    private VideoEventListener mVideoEventListener;

    /**
     * Holds null until preload runs; onPause, onResume and the advertiser-id lookup all use it, so
     * those need a preload first.
     */
    private Activity mActivity;
    /**
     * appkey，用于初始化方法的入参
     */
    private String mAppkey = "";

    /**
     * blockId
     */
    private String mOurBlockId = "";

    /**
     * The one listener handed to the SDK; preload also calls it directly to re-announce a video
     * that is already available.
     */
    private IronSourceVideoListener mIronSourceVideoListener;

    /**
     * 是否获取到奖励的标志
     */
    private boolean isReward = false;

    /**
     * Starts as the placeholder "userId". It is volatile because the background lookup writes it
     * while UI-thread tasks read it. Until a lookup succeeds it keeps the placeholder, so each
     * preload in that time starts another lookup thread.
     */
    private volatile String adId = "userId";

    /**
     * Forwards activity lifecycle to the SDK using the activity saved by the latest preload.
     */
    public void onPause() {
        IronSource.onPause(mActivity);
    }

    public void onResume() {
        IronSource.onResume(mActivity);
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "IronSourceVideo getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(final Activity activity, final String appkey, String blockId, String appSecret, VideoEventListener listener) {
        try {
            // On a missing class the exception is caught below and the method returns, so no
            // listener, activity or status is recorded.
            if (Class.forName(CLASS_NAME) == null) {
                LogUtil.e(TAG, "IronSourceVideo is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        LogUtil.i(TAG, "IronSourceVideo preload:" + appkey);
        // Each preload replaces the listener and activity, so callbacks go to the most recent
        // caller; an empty appkey keeps the previous key, which is "" before the first non-empty
        // one.
        mVideoEventListener = listener;
        this.mActivity = activity;
        if (!TextUtils.isEmpty(appkey)) {
            this.mAppkey = appkey;
        }

        // The lookup runs on its own thread. The UI-thread init below registers adId with whatever
        // value it holds when that task runs; a finished lookup registers the real id on the UI
        // thread too, so it replaces the placeholder in either order.
        if ("userId".equals(adId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs off the UI thread and goes back to it for setUserId; an exception
                        // here only prints and leaves adId as it was.
                        adId = IronSource.getAdvertiserId(mActivity.getApplicationContext());
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IronSource.setUserId(adId);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        // Event 03 is reported on every preload, before the UI-thread task runs, and carries no
        // block id.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // Set on every preload, even after init has happened; a repeat preload reports an
        // available video as ready again.
        mStatusCode = 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener doubles as an "already initialised" flag, so setUserId,
                // setRewardedVideoListener and init run once per instance.
                if (mIronSourceVideoListener == null) {
                    mIronSourceVideoListener = new IronSourceVideoListener();
                    IronSource.setUserId(adId);
                    IronSource.setRewardedVideoListener(mIronSourceVideoListener);
                    IronSource.init(mActivity, mAppkey);
                } else if (IronSource.isRewardedVideoAvailable()) {
                    mIronSourceVideoListener.onRewardedVideoAvailabilityChanged(true);
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "IronSourceVideo show: " + ourBlockId);
        // mOurBlockId is the id all later callbacks report with. An empty ourBlockId keeps the
        // previous one, which is "" before the first show.
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.mOurBlockId = ourBlockId;
        }
        // With no video available, show only sets 4 and calls onPlayFailed with mOurBlockId.
        if (IronSource.isRewardedVideoAvailable()) {
            // Event 14 is reported before the SDK is asked to show; the opened, clicked and closed
            // events then arrive through the listener.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("14")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            IronSource.showRewardedVideo();
        } else {
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }
    }

    @Override
    public String[] requiredPermission() {
        // An empty array, so callers get no permissions to request for this platform.
        return new String[0];
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    /**
     * IronSource 视频回调的Listener
     */
    private class IronSourceVideoListener implements RewardedVideoListener {

        /**
         * mOurBlockId was set by show, so every callback of one playback carries the same id
         * unless show runs again before it ends.
         */
        @Override
        public void onRewardedVideoAdOpened() {
            LogUtil.d(TAG, "onRewardedVideoAdOpened");
            // Status 3 marks a playing video; it stays until availability, a show failure or
            // another show changes it.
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

        /**
         * Event 07 is reported on every close and 08 only when onRewardedVideoAdRewarded ran
         * during this playback. isReward is cleared last, after onVideoFinished has read it, so
         * the next playback starts unrewarded. Example: rewarded then closed gives 07, then 08,
         * then onVideoFinished(id, true); closed early gives only 07 and onVideoFinished(id,
         * false).
         */
        @Override
        public void onRewardedVideoAdClosed() {
            LogUtil.d(TAG, "onRewardedVideoAdClosed");
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (isReward) {
                ReportHelper.Builder builder1 = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder1);
            }
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            isReward = false;
        }

        /**
         * Called by the SDK and by preload. The available branch sets 2, reports 04 without a
         * block id and passes mOurBlockId, which is still "" if show has never run.
         */
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            LogUtil.d(TAG, "onRewardedVideoAvailabilityChanged: " + available);
            // An availability change to false sets 4, as no video is there to show.
            if (!available) {
                mStatusCode = 4;
            }
            if (available) {
                mStatusCode = 2;
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            }
        }

        @Override
        public void onRewardedVideoAdStarted() {
            LogUtil.d(TAG, "onRewardedVideoAdStarted");
        }

        @Override
        public void onRewardedVideoAdEnded() {
            LogUtil.d(TAG, "onRewardedVideoAdEnded");
        }

        /**
         * Only raises the flag; the reward is reported and passed on when the ad closes.
         */
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            LogUtil.d(TAG, "onRewardedVideoAdRewarded: " + placement);
            isReward = true;
        }

        /**
         * A failure inside the SDK reaches onVideoFailed with INTERNAL_ERROR and the SDK code and
         * message joined into one text, whereas show's no-video branch calls onPlayFailed instead.
         */
        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            LogUtil.d(TAG, "onRewardedVideoAdShowFailed: " + ironSourceError.getErrorCode() + " message:" + ironSourceError.getErrorMessage());
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + ironSourceError.getErrorCode() + "   message:" + ironSourceError.getErrorMessage());
            }
        }

        /**
         * Each click reports 06 and calls onVideoClick, so repeated clicks repeat both.
         */
        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            LogUtil.d(TAG, "onRewardedVideoAdClicked: " + placement);
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }
    }
}
