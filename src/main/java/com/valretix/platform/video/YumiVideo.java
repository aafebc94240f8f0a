/*
 * Adapts the Yumi rewarded-video SDK to the platform's video interface. preload checks that the
 * SDK and protobuf classes load, stores the activity, listener and key, reports event 03, then
 * creates one YumiMedia on the main thread and requests an ad. getStatusCode polls that media for
 * readiness, and show reports event 14 and plays it on the UI thread. The inner listener turns SDK
 * callbacks into reports and VideoEventListener calls. mStatusCode, isReady, isPlayed and isReward
 * are shared between these paths, and show only plays after a preload has created mMedia.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.yumi.android.sdk.ads.publish.YumiMedia;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

/**
 * Yumi 激励视频
 */
public class YumiVideo extends BaseVideoPlatform {

    private static final String TAG = "ValretixAds_YumiVideo";
    public static final String NAME = "Yumi";
    public static final String VERSION = "3.0.2.1";
    private static final String LIB_PROTOBUF = "com.google.protobuf.Message";
    public static final String CLASS_NAME = "com.yumi.android.sdk.ads.publish.YumiMedia";
    /**
     * Starts at 0. preload sets 1 unless isReady is set, getStatusCode sets 1 or 2, and
     * onMediaExposure sets 3 when a listener is present. After an exposure clears isReady, the
     * next poll overwrites 3 with 1 or 2.
     */
    private int mStatusCode = 0;
    /**
     * Replaced only by a non-empty ourBlockId in show, so clicks, exposures and rewards are
     * reported under the last non-empty id.
     */
    private String mOurBlockId = "";
    /**
     * Replaced only by a non-empty key; the UI-thread creation path in preload reads it.
     */
    private String mAppkey = "";
    private YumiMedia mMedia;
    private Activity mActivity;
    private VideoEventListener mVideoEventListener;
    /**
     * Set by onMediaIncentived, then read and cleared by onMediaClosed, so each close reports the
     * reward of the play it ends.
     */
    private boolean isReward = false;
    private boolean isPlayed;
    private boolean isReady;
    private IYumiMediaListenerImpl mYumiMediaListenerImpl;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * mMedia stays assigned after this call, so a later preload skips creation and reuses this
     * instance.
     */
    public void onDestory() {
        if (null != mMedia) {
            mMedia.onDestory();
        }
    }


    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public int getStatusCode() {
        long startTime = System.currentTimeMillis();
        // The SDK is only asked while isReady is false. Example: a poll before the ad is prepared
        // returns 1; the first poll after that returns 2 and reports event 04 once; later polls
        // return 2 without calling the SDK until onMediaExposure clears isReady. With no mMedia
        // the stored code is returned unchanged.
        if (!isReady && null != mMedia) {
            if (mMedia.isMediaPrepared()) {
                LogUtil.d(TAG, "getStatusCode----------->");
                this.isReady = true;
                this.mStatusCode = 2;
                ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(reportBuilder);
            } else {
                LogUtil.d(TAG, "getStatusCode2----------->");
                this.mStatusCode = 1;
            }
        }
        LogUtil.v(TAG, "Yumi getStatusCode：" + (System.currentTimeMillis() - startTime) + "ms");
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appkey, String blockId, String appSecret,
                        VideoEventListener listener) {

        try {
            // Class.forName throws when a class is absent, so the catch returns before any field
            // is stored and no media is created.
            Class<?> yumiMedia = Class.forName(CLASS_NAME);
            Class<?> protobufMessage = Class.forName(LIB_PROTOBUF);
            if (null == yumiMedia) {
                LogUtil.e(TAG, "Yumi is not exist!");
            }
            if (null == protobufMessage) {
                LogUtil.e(TAG, "Yumi protobuf is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mActivity = activity;
        mVideoEventListener = listener;
        if (!TextUtils.isEmpty(appkey)) {
            this.mAppkey = appkey;
        }
        LogUtil.i(TAG, NAME + " preload: " + activity + " " + appkey + " " +
                blockId + " " + appSecret);
        // Reported on every call, including calls that find mMedia already created.
        ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                .setEventType("03").setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(reportBuilder);
        // Status drops to 1 on every preload, unless a poll has already found the media prepared.
        if (!isReady) {
            mStatusCode = 1;
        }
        // Only the first preload creates the media. YumiMedia is built and requested on the main
        // thread; from another thread that work is posted to the activity's UI thread, so mMedia
        // stays null until the runnable runs.
        if (mMedia == null) {
            if(Looper.myLooper() == Looper.getMainLooper()){
                mMedia = new YumiMedia(activity, appkey);
                mYumiMediaListenerImpl = new IYumiMediaListenerImpl();
                mMedia.setMediaEventListner(mYumiMediaListenerImpl);
                mMedia.requestYumiMedia();
            }else{
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mMedia = new YumiMedia(mActivity, mAppkey);
                        mYumiMediaListenerImpl = new IYumiMediaListenerImpl();
                        mMedia.setMediaEventListner(mYumiMediaListenerImpl);
                        mMedia.requestYumiMedia();
                    }
                });
            }

        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "YumiVideo show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                .setEventType("14")
                .setBlockId(mOurBlockId).setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(reportBuilder);
        // Without media, only event 14 is reported and nothing plays.
        if (null != mMedia) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mMedia.showMedia();
                }
            });
        }
    }

    /**
     * Inner class that reads and writes the outer fields; each callback reports with mOurBlockId,
     * NAME and VERSION.
     */
    private class IYumiMediaListenerImpl implements IYumiMediaListener {

        public void onMediaClicked() {
            LogUtil.d(TAG, "Yumi onMediaClicked");
            ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                    .setEventType("06").setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(reportBuilder);
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }

        /**
         * The listener receives the reward that onMediaIncentived set. isReward is cleared
         * afterwards and isPlayed is reset so the next exposure is reported again.
         */
        public void onMediaClosed() {
            LogUtil.d(TAG, "Yumi onMediaClosed ourblockid-->" + mOurBlockId);
            isPlayed = false;
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            isReward = false;
        }

        /**
         * Clears isReady so the next getStatusCode asks the SDK again. isPlayed lets event 05 and
         * onVideoStarted happen once per play even if exposure fires repeatedly; onMediaClosed
         * resets it.
         */
        public void onMediaExposure() {
            isReady = false;
            if (!isPlayed) {
                LogUtil.d(TAG, "Yumi onMediaExposure");
                ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                        .setEventType("05").setBlockId(mOurBlockId)
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(reportBuilder);
                if (null != mVideoEventListener) {
                    mStatusCode = 3;
                    mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                }
                isPlayed = true;
            }
        }

        /**
         * Each call sets the reward flag and reports events 07 and 08, in that order.
         */
        public void onMediaIncentived() {
            LogUtil.d(TAG, "Yumi onMediaIncentived");
            isReward = true;
            ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                    .setEventType("07").setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(reportBuilder);
            ReportHelper.Builder reportBuilder2 = new ReportHelper.Builder()
                    .setEventType("08").setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(reportBuilder2);
        }
    }
}
