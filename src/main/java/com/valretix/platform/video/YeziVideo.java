/*
 * Adapts the ADSDK video ad singleton to the BaseVideoPlatform interface: preload initializes the
 * SDK once and requests an ad, show plays it, and the inner listener turns SDK callbacks into
 * ReportHelper events and VideoEventListener calls. mStatusCode is shared by these paths: preload
 * sets 1, a cached video or an SDK that already holds an ad sets 2, a started play sets 3, and an
 * error or failed cache sets 4. show acts only at 2, so preload must run and the ad must be ready
 * before a show does anything. isReward carries an unskipped completion across to the close
 * callback, which reports it and clears it.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.afk.client.ads.ADSDK;
import com.afk.client.ads.AYAdParams;
import com.afk.client.ads.AdEventListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * Yezi视频广告
 */
public class YeziVideo extends BaseVideoPlatform {
    public static final String NAME = "Yezi";
    public static final String VERSION = "3.4.6";
    private static final String TAG = "ValretixAds_YeziVideo";
    public static final String CLASS_NAME = "com.afk.client.ads.ADSDK";
    /**
     * Stays 0 until preload's UI-thread step runs; getStatusCode hands it to callers, and show
     * compares it against 2.
     */
    private int mStatusCode = 0;
    private Activity mActivity;
    /**
     * Empty strings rather than null, so preload hands the SDK an empty id when none was ever
     * given.
     */
    private String mAppkey = "";
    private String mBlockId = "";
    /**
     * Set only by show and passed to every listener call and most reports, so callbacks that
     * arrive before the first show carry the empty string.
     */
    private String mOurBlockId = "";
    private boolean isReward = false;
    private VideoEventListener mVideoEventListener;

    /**
     * Also acts as the init-once flag: preload initializes ADSDK only while this is null.
     */
    private YeziAdEventListener mListener;

    /**
     * Lifecycle calls go to ADSDK with the activity stored by the last preload.
     */
    public void onResume() {
        ADSDK.getInstance().onResume(mActivity);
    }

    public void onPause() {
        ADSDK.getInstance().onPause(mActivity);
    }

    public void onDestroy() {
        ADSDK.getInstance().release(mActivity);
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appkey, String blockId, String appSecret, VideoEventListener listener) {
        try {
            // Class.forName throws when ADSDK is not on the classpath; the catch then returns with
            // nothing stored and the status unchanged, so show stays inert.
            Class<?> clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                throw new RuntimeException("Yezi is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        LogUtil.i(TAG, "Yezi preload: " + activity + " " + appkey + " " + blockId + " " + appSecret);
        mVideoEventListener = listener;
        mActivity = activity;
        // Empty arguments keep the previous values, so a later preload with blank ids reuses those
        // from an earlier call.
        if (!TextUtils.isEmpty(appkey)) {
            this.mAppkey = appkey;
        }
        if (!TextUtils.isEmpty(blockId)) {
            this.mBlockId = blockId;
        }

        // SDK work runs on the UI thread, so when preload is called from another thread the status
        // becomes 1 only after preload has returned.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusCode = 1;
                if (mListener == null) {
                    ADSDK.getInstance().setDebug(false).setLogSwitch(true);
                    mListener = new YeziAdEventListener();

                    AYAdParams adParams = new AYAdParams();
                    adParams.setLogSwitch(true).setCloseShow(false).setmAppId(mAppkey).setmAdSlotId(mBlockId).setAdEventListener(mListener);
                    ADSDK.getInstance().init(mActivity, adParams);
                }

                // 2: an ad is already loaded
                int status = ADSDK.getInstance().getAdStatus(mActivity);
                // An ad the SDK already holds makes the slot ready at once, with no load and no
                // onVideoReady call from here; any other status starts a new load whose result
                // comes back through onVideoCached.
                if (status == 2) {
                    mStatusCode = 2;
                } else {
                    ADSDK.getInstance().load(mActivity);
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.d(TAG, "Yezi show-->" + ourBlockId);
        // An empty ourBlockId keeps the previous one.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // At any status other than 2 the call is dropped without a failure callback.
        if (mStatusCode == 2) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("14")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            // Playback starts on the UI thread of the activity passed here, which can differ from
            // the one given to preload.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ADSDK.getInstance().showAdVideo(activity);
                }
            });
        }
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
     * Writes the outer mStatusCode and isReward, which preload, show and getStatusCode read.
     */
    private class YeziAdEventListener implements AdEventListener {

        @Override
        public void onNetRequestError(String message) {
            LogUtil.d(TAG, "Yezi onNetRequestError-->" + message);
            // The failure status is set even when no listener is registered.
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, message);
            }
        }

        @Override
        public void onAdExist(boolean isAdExist, long adData) {
            LogUtil.d(TAG, "Yezi onAdExist isAdExist-->" + isAdExist + " code-->" + adData);
            // Event 03 is reported on every call whether or not an ad exists; the flag and adData
            // are only logged.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("03")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        }

        @Override
        public void onVideoCached(boolean isCached) {
            if (isCached) {
                LogUtil.d(TAG, "Yezi video cache sucess");
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                // Status 2 is set only inside this null check, so without a listener a cached
                // video leaves the status at 1 and show does nothing.
                if (mVideoEventListener != null) {
                    mStatusCode = 2;
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            } else {
                mStatusCode = 4;
            }
        }

        @Override
        public void onVideoError(String message) {
            LogUtil.d(TAG, "Yezi onVideoError-->" + message);
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }

        @Override
        public void onVideoStart() {
            LogUtil.d(TAG, "Yezi onVideoStart-->");
            // Skipped while isReward is still set from an unskipped completion, so a start seen
            // between that completion and the close is neither reported nor forwarded.
            if (!isReward) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("05")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                if (mVideoEventListener != null) {
                    mStatusCode = 3;
                    mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                }
            }

        }

        @Override
        public void onDownloadStart() {
            LogUtil.d(TAG, "Yezi onDownloadStart");
        }

        @Override
        public void onLandingPageClose(boolean bClickClose) {
            LogUtil.d(TAG, "Yezi onLandingPageClose-->" + bClickClose);
            // Event 08 goes out only after an unskipped completion; onVideoFinished is called
            // either way, e.g. completion with skip false then close gives true, with skip true
            // gives false.
            if (isReward) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }

            // Clearing here makes a reward count for one close only; the next play starts from
            // false.
            isReward = false;
        }

        @Override
        public void onVideoCompletion(boolean bSkip) {
            LogUtil.d(TAG, "Yezi onVideoCompletion-->" + bSkip);
            // A skipped completion leaves isReward as it was rather than clearing it.
            if (!bSkip) {
                isReward = true;
            }
            // Event 07 is reported for skipped and unskipped completions alike.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        }

        @Override
        public void onVideoClose(int watchsec) {
            LogUtil.d(TAG, "Yezi onVideoClose-->" + watchsec);
            // onLandingPageClose reports the reward of a completed video, then clears it.
            onLandingPageClose(false);
        }

    }
}
