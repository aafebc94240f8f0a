/*
 * Adapts the Chartboost SDK's rewarded video at the default location to the BaseVideoPlatform
 * contract. Preload starts the SDK once and caches a video, show plays it when one is cached, and
 * the inner delegate turns SDK callbacks into report events and VideoEventListener calls. Progress
 * lives in the static statusCode, which preload, show and the delegate all write and getStatusCode
 * reads; being static, it is shared by every instance. isReward carries a completion seen in
 * didCompleteRewardedVideo over to the dismiss callback.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

public class ChartboostVideo extends BaseVideoPlatform {

    public static final String NAME = "Chartboost";
    public static final String VERSION = "6.5.1";
    public static final String CLASS_NAME = "com.chartboost.sdk.Chartboost";
    private static final String TAG = "ValretixAds_Chartboost";

    private Activity mActivity;
    private VideoEventListener mVideoEventListener;
    private ChartboostSDKDelegate mDelegate;
    private String mAppkey = "";
    private String mAppSecret = "";

    /**
     * Block id from the last show call, kept when show passes an empty one; until show supplies
     * one it is empty, so onVideoReady after the first preload carries an empty id.
     */
    private String mOurBlockId = "";

    /**
     * Moves to 1 when a cache request starts, 2 when a video is cached, 3 when one is displayed
     * and 4 when loading or showing fails.
     */
    public static int statusCode = 0;

    /**
     * Set by didCompleteRewardedVideo, read by didDismissRewardedVideo and cleared on load
     * failure.
     */
    public boolean isReward = false;

    @Override
    public void preload(final Activity activity, String key, String blockId, String secret, VideoEventListener listener) {
        // Class.forName throws when the Chartboost SDK is not on the classpath, and preload then
        // returns before touching any field.
        try {
            Class c = Class.forName(CLASS_NAME);
            if (c == null) {
                LogUtil.e(TAG, "Chartboost is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (TextUtils.isEmpty(key)) {
            LogUtil.e(TAG, "appkey not be null");
            return;
        }
        if (listener == null) {
            LogUtil.e(TAG, "videoEventListener not be null");
            return;
        }
        // The listener is stored even when the activity check below returns early.
        mVideoEventListener = listener;

        if (activity == null) {
            return;
        }
        mActivity = activity;
        if (!TextUtils.isEmpty(key)) {
            mAppkey = key;
        }
        if (!TextUtils.isEmpty(secret)) {
            mAppSecret = secret;
        }

        LogUtil.i(TAG, "Chartboost preload: " + key);
        // Status becomes 1 before the UI-thread work is posted, so getStatusCode reports a pending
        // request at once.
        statusCode = 1;
        // mDelegate is assigned only inside the posted runnable, so it stays null until the UI
        // thread has run it.
        if (mDelegate == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReportHelper.Builder builder = new ReportHelper.Builder().
                            setEventType("03").setDspId(NAME).
                            setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(builder);

                    // Runs on the UI thread in this order: start with the stored key and secret,
                    // register the delegate, forward onCreate and onStart for mActivity, then
                    // request a rewarded video whose result reaches the delegate.
                    Chartboost.startWithAppId(mActivity, mAppkey, mAppSecret);
                    // With automatic activity callbacks off, the host forwards lifecycle events
                    // through onStart, onResume, onPause, onStop and onDestory below.
                    Chartboost.setActivityCallbacks(false);
                    mDelegate = new ChartboostSDKDelegate();
                    Chartboost.setDelegate(mDelegate);
                    Chartboost.onCreate(mActivity);
                    Chartboost.onStart(mActivity);
                    Chartboost.cacheRewardedVideo(CBLocation.LOCATION_DEFAULT);
                }
            });
        } else {
            // Later preloads reuse the running SDK: a new cache request is made only when nothing
            // is cached, otherwise status goes straight to 2 without any listener call.
            if (!Chartboost.hasRewardedVideo(CBLocation.LOCATION_DEFAULT)) {
                ReportHelper.Builder builder = new ReportHelper.Builder().
                        setEventType("03").setDspId(NAME).
                        setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);

                statusCode = 1;
                Chartboost.cacheRewardedVideo(CBLocation.LOCATION_DEFAULT);
            } else {
                statusCode = 2;
            }
        }

    }


    @Override
    public void show(final Activity activity, String blockId, final String ourBlockId) {
        LogUtil.i(TAG, "Chartboost show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // The availability check and the show both run on the UI thread; with nothing cached the
        // listener gets onPlayFailed and status becomes 4, but with no listener the status is left
        // as it was.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Chartboost.hasRewardedVideo(CBLocation.LOCATION_DEFAULT)) {
                    ReportHelper.Builder builder = new ReportHelper.Builder().
                            setEventType("14").setBlockId(mOurBlockId).setDspId(NAME).
                            setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(builder);

                    Chartboost.showRewardedVideo(CBLocation.LOCATION_DEFAULT);
                } else {
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onPlayFailed(mOurBlockId);
                        statusCode = 4;
                    }
                }
            }
        });
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "Chartboost getStatusCode: " + statusCode);
        return statusCode;
    }

    /**
     * Each lifecycle method forwards mActivity as stored by preload, which is still null before a
     * preload has reached that assignment.
     */
    public void onStart() {
        Chartboost.onStart(mActivity);
    }

    public void onResume() {
        Chartboost.onResume(mActivity);
    }

    public void onPause() {
        Chartboost.onPause(mActivity);
    }

    public void onStop() {
        Chartboost.onStop(mActivity);
    }

    public void onDestory() {
        Chartboost.onDestroy(mActivity);
    }

    @Override
    public String[] requiredPermission() {
        return new String[] {"android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }


    /**
     * Receives the SDK's rewarded-video callbacks; most of them send a report, update statusCode
     * or isReward, and forward to mVideoEventListener when one is set.
     */
    private class ChartboostSDKDelegate extends ChartboostDelegate {

        private static final String TAG = "ChartboostBeanDeletege";

        public ChartboostSDKDelegate() {
            super();
        }

        @Override
        public void didInitialize() {
            super.didInitialize();
            LogUtil.d(TAG, "Chartboost SDK is initialized and ready!");
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            super.didCacheRewardedVideo(location);
            LogUtil.d(TAG, "didCacheRewardedVideo");

            ReportHelper.Builder builder = new ReportHelper.Builder().
                    setEventType("04").setDspId(NAME).
                    setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            // Status is set to 2 before the listener is told, so getStatusCode called from
            // onVideoReady already sees the ready state.
            statusCode = 2;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mOurBlockId);
            }
        }

        @Override
        public void didClickRewardedVideo(String location) {
            super.didClickRewardedVideo(location);
            LogUtil.d(TAG, "didClickRewardedVideo");

            ReportHelper.Builder builder = new ReportHelper.Builder().
                    setEventType("06").setBlockId(mOurBlockId).setDspId(NAME).
                    setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            super.didDisplayRewardedVideo(location);
            LogUtil.d(TAG, "didDisplayRewardedVideo");
            statusCode = 3;

            ReportHelper.Builder builder = new ReportHelper.Builder().
                    setEventType("05").setBlockId(mOurBlockId).setDspId(NAME).
                    setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            super.didDismissRewardedVideo(location);
            LogUtil.d(TAG, "didDismissRewardedVideo");


            // Two reports go out only after a completed viewing. For example, completion then
            // dismissal sends both reports and onVideoFinished(id, true), while closing early
            // sends no report and onVideoFinished(id, false).
            if(isReward){
                ReportHelper.Builder builder = new ReportHelper.Builder().
                        setEventType("08").setBlockId(mOurBlockId).setDspId(NAME).
                        setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);

                ReportHelper.Builder builder1 = new ReportHelper.Builder().
                        setEventType("07").setBlockId(mOurBlockId).setDspId(NAME).
                        setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder1);
            }

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId,isReward);
                isReward = false;
            }

        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            super.didCompleteRewardedVideo(location, reward);
            LogUtil.d(TAG, "didCompleteRewardedVideo");
            isReward = true;
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            super.didFailToLoadRewardedVideo(location, error);
            LogUtil.d(TAG, "didFailToLoadRewardedVideo");
            LogUtil.d(TAG, "error-->" + error.toString());
            isReward = false;
            statusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, error.toString());
            }
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            LogUtil.d(TAG, "shouldDisplayRewardedVideo");
            // Only logs and returns the superclass answer, leaving the display decision to the SDK
            // default.
            return super.shouldDisplayRewardedVideo(location);
        }
    }

}
