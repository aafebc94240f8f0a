/*
 * Wraps the Lestore video SDK behind the BaseVideoPlatform preload, show and status contract.
 * preload returns early if the SDK class cannot be loaded. On first use it posts a
 * once-per-process SDK init and then builds a VideoAdvert wired to the inner listener, both on the
 * UI thread. Later calls only reload that advert. show sends a 14 report and plays the ad on the
 * UI thread. The listener moves mStatusCode from 1 (preload) to 2 (loaded) or 4 (failed), with 3
 * set after show. On dismiss it sends the 05, optional 08 and 07 reports, then hands start and
 * finish to the VideoEventListener.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lestore.ad.sdk.LestoreAD;
import com.lestore.ad.sdk.VideoAdvert;
import com.lestore.ad.sdk.listener.VideoAdvertListener;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * 联想视频广告
 */
public class LenovoAdVideo extends BaseVideoPlatform {

    public static final String NAME = "LenovoAd";
    public static final String VERSION = "3.3";
    private static final String TAG = "ValretixAds_LenovoVideo";
    public static final String CLASS_NAME = "com.lestore.ad.sdk.VideoAdvert";
    private Context mContext;
    private Activity mActivity;
    private LenovoListener mLenovoListener;
    private String mOurBlockId = "";
    private VideoEventListener mVideoEventListener;
    private VideoAdvert mVideoAdvert;
    /**
     * Written on the caller's thread in preload, and from UI-thread runnables and SDK callbacks
     * elsewhere; getStatusCode returns it as is.
     */
    private int mStatusCode = 0;
    /**
     * Set when a show succeeds and cleared on request failure and after each dismiss, so
     * onVideoFinished gets true only if a show succeeded since the last dismiss.
     */
    private boolean isReward;

    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, VideoEventListener listener) {
        try {
            // A missing SDK makes forName throw, and the catch returns before any field is
            // touched.
            Class<?> sdkClass = Class.forName(CLASS_NAME);
            if (sdkClass == null) {
                LogUtil.e(TAG, "Lenovo is not exist!");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (activity == null) return;

        // Only the first activity's application context is kept; the SDK init uses it.
        if (null == mContext) {
            mContext = activity.getApplicationContext();
        }
        mVideoEventListener = listener;
        mActivity = activity;
        LogUtil.i(TAG, "Lenovo preload: " + appKey);
        // mLenovoListener is assigned only inside the runnable below, so it marks whether the
        // VideoAdvert has been built; once set, preload takes the reload branch.
        if (mLenovoListener == null) {
            // The shared flag in ValretixAdsConfig means this code posts LestoreAD.init only once per
            // process, even across instances.
            if (!ValretixAdsConfig.lenovoStatus) {
                ValretixAdsConfig.lenovoStatus = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LestoreAD.init(mContext);
                    }
                });
            }

            // Queued after the init runnable on the same UI thread, so on first use LestoreAD.init
            // runs before the VideoAdvert is built.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    mLenovoListener = new LenovoListener();
                    mVideoAdvert = new VideoAdvert(mActivity, "", mLenovoListener);
                    mVideoAdvert.loadVideoAd();
                }
            });
            // Set as soon as the load is posted, before it finishes; the reload branch is skipped
            // while the value is still 1.
            mStatusCode = 1;
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("03")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        } else if (mStatusCode != 1 && mVideoAdvert != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoAdvert.loadVideoAd();
                }
            });
        }
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "LenovoVideo show: " + activity);
        // An empty ourBlockId keeps the previous block id, which later reports and callbacks use.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // With a null activity nothing is reported or shown, but mOurBlockId has already been
        // updated.
        if (activity != null) {
            //上报DSP播放
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("14")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // If preload's runnable has not built the advert yet, only the status changes
                    // to 3.
                    if (mVideoAdvert != null) {
                        mVideoAdvert.showVideoAd();
                    }
                    mStatusCode = 3;
                }
            });
        }
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "LenovoVideo getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    /**
     * Frees the SDK advert if one exists; the mVideoAdvert and mLenovoListener fields stay set.
     */
    public void onDestroy() {
        if (mVideoAdvert != null) {
            mVideoAdvert.destroy();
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

    private class LenovoListener implements VideoAdvertListener {

        @Override
        public void onVideoRequestSuccess() {
            LogUtil.d(TAG, "onVideoRequestSuccess");
            // The VideoEventListener is not told the ad is ready; callers learn this by polling
            // getStatusCode.
            mStatusCode = 2;
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("04")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        }

        @Override
        public void onVideoRequestFailed(String message) {
            LogUtil.d(TAG, "onVideoRequestFailed-->" + message);
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, message);
            }
            // A failed request clears any reward left from earlier, so a later dismiss reports no
            // reward.
            isReward = false;
        }

        @Override
        public void onVideoShowSuccess() {
            LogUtil.d(TAG, "onVideoShowSuccess");
            // The reward is granted on a successful show; no separate completion callback is
            // handled here.
            isReward = true;
        }

        @Override
        public void onVideoDismiss() {
            LogUtil.d(TAG, "onVideoDismiss");

            //播放完成
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (isReward) {
                //播放完成奖励
                ReportHelper.Builder builder1 = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder1);
            }
            //DSP关闭
            ReportHelper.Builder builder2 = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder2);

            if (mVideoEventListener != null) {
                // Both callbacks arrive together, in this order, only after dismissal.
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            // Cleared so the next ad starts unrewarded.
            isReward = false;
        }
    }
}
