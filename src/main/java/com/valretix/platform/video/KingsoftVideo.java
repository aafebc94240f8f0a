/*
 * Adapts the Ksyun ad SDK (KsyunAdSdk) to BaseVideoPlatform for rewarded video. preload stores the
 * caller's state and, on the UI thread, initialises the SDK with a fixed config. The init success
 * callback installs the event listener and starts loadAd; a failure sets status 4 and calls
 * onVideoFailed. After a successful init, later preloads either announce a cached ad for mBlockId
 * or load again. show reports event 14 and asks the SDK to show mBlockId on the UI thread, and the
 * inner listener maps playback callbacks to report events, status codes and VideoEventListener
 * calls.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.ksc.ad.sdk.IKsyunAdInitResultListener;
import com.ksc.ad.sdk.IKsyunAdListener;
import com.ksc.ad.sdk.IKsyunAdLoadListener;
import com.ksc.ad.sdk.KsyunAdSdk;
import com.ksc.ad.sdk.KsyunAdSdkConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

import java.util.Map;

public class KingsoftVideo extends BaseVideoPlatform {

    public static final String CLASS_NAME = "com.ksc.ad.sdk.KsyunAdSdk";
    /**
     * 金山云的 name
     */
    public static final String NAME = "Kingsoft";
    /**
     * 金山云的版本号
     */
    public static final String VERSION = "4.0.3";
    /**
     * 日志的 TAG
     */
    private static final String TAG = "ValretixAds_KingsoftVideo";

    /**
     * 平台视频回调的状态码
     */
    private int mStatusCode = 0;

    /**
     * 平台视频回调的 Listener，调用前做了判空处理
     */
    private VideoEventListener mVideoEventListener;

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
     * Platform slot id from preload, used by hasAd and showAd. mOurBlockId is the caller's id sent
     * with reports and callbacks, and only show sets it.
     */
    private String mBlockId;
    /**
     * 是否获取到奖励的标志
     */
    private boolean isReward = false;

    /**
     * Created and registered only in init's onSuccess, so no playback callbacks are received
     * before a successful init.
     */
    private KingsoftAdEventListener mListener;

    /**
     * Set true by init's onSuccess and false by onFailure. It decides whether preload starts
     * another init and whether it takes the ready-or-load branch.
     */
    private boolean initSuccess = false;

    /**
     * These lifecycle calls use the activity saved by preload, which is null until preload has
     * run.
     */
    public void onPause() {
        KsyunAdSdk.getInstance().onPause(mActivity);
    }

    public void onResume() {
        KsyunAdSdk.getInstance().onResume(mActivity);
    }

    public void onDestroy() {
        KsyunAdSdk.getInstance().onDestroy(mActivity);
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(final Activity activity, final String appkey, String blockId, String appSecret, VideoEventListener listener) {
        try {
            // A missing class makes Class.forName throw; the catch prints it and preload returns
            // before any field changes.
            if (Class.forName(CLASS_NAME) == null) {
                throw new RuntimeException("Kingsoft is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "Kingsoft preload: " + appkey + " " + blockId + " " + appSecret);
        mVideoEventListener = listener;
        this.mActivity = activity;
        // mBlockId is overwritten on every preload, so a later show plays the slot of the most
        // recent preload.
        this.mBlockId = blockId;
        if (!TextUtils.isEmpty(appkey)) {
            this.mAppkey = appkey;
        }
        // Set on every call before init, then replaced by 2 or 4 from the init and load callbacks.
        mStatusCode = 1;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Init is attempted again on each preload until one succeeds, because onFailure
                // keeps initSuccess false.
                if (!initSuccess) {
                    KsyunAdSdkConfig ksyunAdSdkConfig = new KsyunAdSdkConfig();
                    ksyunAdSdkConfig.setSdkEnvironment(2);
                    ksyunAdSdkConfig.setEnabeSdkRequestPermission(false);
                    ksyunAdSdkConfig.setShowCloseBtnOfRewardVideo(false);
                    KsyunAdSdk.getInstance().init(mActivity, mAppkey, ksyunAdSdkConfig, new IKsyunAdInitResultListener() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            LogUtil.d(TAG, "onSuccess:" + map);
                            initSuccess = true;
                            mListener = new KingsoftAdEventListener();
                            KsyunAdSdk.getInstance().setAdListener(mListener);
                            loadAd();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            LogUtil.d(TAG, "onFailure:" + code + "   " + message);
                            mStatusCode = 4;
                            initSuccess = false;
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "errorCode:" + code + "   errorMessage:" + message);
                            }
                        }
                    });
                }
                // When true, a cached ad for mBlockId is announced at once with status 2, event 04
                // and onVideoReady, and no load is made. Otherwise loadAd requests a new one.
                // Example: a second preload after a successful init with hasAd true gives status
                // 2, event 04 and onVideoReady.
                if (initSuccess) {
                    if (KsyunAdSdk.getInstance().hasAd(mBlockId)) {
                        mStatusCode = 2;
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("04")
                                .setDspId(NAME).setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);
                        if (mVideoEventListener != null){
                            mVideoEventListener.onVideoReady(mOurBlockId);
                        }
                    } else {
                        loadAd();
                    }
                }
            }
        });
    }

    /**
     * Reports 03, then requests ads. onAdLoaded sets 2 and announces ready, onAdInfoFailed sets 4
     * and calls onVideoFailed, and onAdInfoSuccess only logs. No slot id is passed, so this
     * readiness is not checked against mBlockId.
     */
    private void loadAd(){
        // 加载视频广告
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        KsyunAdSdk.getInstance().loadAd(new IKsyunAdLoadListener() {
            @Override
            public void onAdInfoSuccess() {
                LogUtil.d(TAG, "onAdInfoSuccess");
            }

            @Override
            public void onAdInfoFailed(int code, String message) {
                LogUtil.d(TAG, "onAdInfoFailed:" + code + "   " + message);
                mStatusCode = 4;
                if (mVideoEventListener != null){
                    mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,"errorCode:" + code + "   errorMessage:"+message);
                }
            }

            @Override
            public void onAdLoaded(String appId) {
                LogUtil.d(TAG, "onAdLoaded");
                mStatusCode = 2;
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                if (mVideoEventListener != null){
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            }
        });
    }

    /**
     * Event 14 is reported on every call. The slot shown is mBlockId from preload, not the blockId
     * argument, and the outcome comes back through onShowSuccess or onShowFailed.
     */
    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        LogUtil.d(TAG, "Kingsoft show-->" + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.mOurBlockId = ourBlockId;
        }
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("14")
                .setBlockId(mOurBlockId)
                .setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KsyunAdSdk.getInstance().showAd(activity, mBlockId);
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
     * Installed once by init's onSuccess; every callback tags its report with mOurBlockId from the
     * latest show.
     */
    private class KingsoftAdEventListener implements IKsyunAdListener{

        @Override
        public void onShowSuccess(String slotId) {
            LogUtil.d(TAG, "onShowSuccess");
            // Status 3 marks a playing ad until a later preload or load callback changes it.
            mStatusCode = 3;
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null){
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        /**
         * Calls onPlayFailed with the current block id; the SDK code and message are only logged
         * and the status code is left as it was.
         */
        @Override
        public void onShowFailed(String slotId, int code, String message) {
            LogUtil.d(TAG, "onShowFailed errorCode:" + code +"   errorMessage:"+message);
            if (mVideoEventListener != null){
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }

        /**
         * Completion is what counts as earning the reward here; it is reported and passed on only
         * when the ad closes.
         */
        @Override
        public void onADComplete(String slotId) {
            LogUtil.d(TAG, "onADComplete");
            isReward = true;
        }

        @Override
        public void onADClick(String slotId) {
            LogUtil.d(TAG, "onADClick");
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null){
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }

        /**
         * Here 08 is reported before 07, the reverse of the IronSource adapter's order. isReward
         * is cleared after onVideoFinished has read it, so the next playback starts unrewarded.
         */
        @Override
        public void onADClose(String slotId) {
            LogUtil.d(TAG, "onADClose");
            if (isReward) {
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
            if (mVideoEventListener != null){
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            isReward = false;
        }
    }
}
