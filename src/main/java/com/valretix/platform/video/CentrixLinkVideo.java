/*
 * Wraps a rewarded-video SDK behind BaseVideoPlatform. preload starts the SDK's shared instance
 * once and attaches an inner listener, show asks the SDK to play, and the listener turns SDK
 * events into status codes, report events and VideoEventListener calls. mStatusCode is written by
 * preload and by the callbacks and read through getStatusCode, so callers poll it to decide when
 * to show. mOurBlockId is set in show and reused by later callbacks, so callbacks that arrive
 * before the first show use the empty string.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.CentrixlinkVideoADListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

import java.util.Map;

/**
 * CentrixLink视频平台
 */
public class CentrixLinkVideo extends BaseVideoPlatform {
    private static final String TAG = "ValretixAds_CentrixLinkVideo";
    private Context mContext;
    private VideoEventListener mVideoEventListener;
    private CentrixLinkListener mCentrixLinkListener;
    private Activity mActivity;
    private Centrixlink mCentrixlink;
    private long startTime;
    /**
     * Stays 0 until something sets it: 1 when a repeat preload finds nothing playable, 2 when an
     * ad is playable, 3 after display starts or when nothing is playable, and 4 after a show
     * failure.
     */
    private int mStatusCode = 0;
    private String mOurBlockId = "";
    public final static String NAME = "CentrixLink";
    public final static String CLASS_NAME = "com.centrixlink.SDK.Centrixlink";
    public final static String VERSION = "2.5.2";

    /**
     * Reads and writes the outer fields directly, so one instance serves the whole wrapper;
     * preload attaches it to the SDK and onDestroy detaches it.
     */
    private final class CentrixLinkListener implements CentrixlinkVideoADListener {

        @Override
        public void centrixLinkAdPlayability(boolean playability) {
            LogUtil.d(TAG, "centrixLinkHasPreloadAD-->" + playability);
            // A playable result sets 2, notifies readiness with the block id stored by the last
            // show, and reports "04" with no block id; a non-playable result only sets 3.
            if (playability) {
                mStatusCode = 2;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            } else {
                mStatusCode = 3;
            }
        }


        @Override
        public void centrixLinkVideoADWillShow(Map statusInfo) {
            LogUtil.d(TAG, "centrixLinkVideoADWillShow-->");
        }


        @Override
        public void centrixLinkVideoADDidShow(Map statusInfo) {
            LogUtil.d(TAG, "centrixLinkVideoADDidShow-->");
            // startTime is stamped in show, so this logs the delay from the show call to display.
            LogUtil.d(TAG, "time------>" + (System.currentTimeMillis() - startTime));
            // Setting 3 here stops getStatusCode from offering the ad that is already playing.
            mStatusCode = 3;

            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId,NAME);
            }
        }


        @Override
        public void centrixLinkVideoADClose(Map statusInfo) {
            LogUtil.d(TAG, "centrixLinkVideoADClose-->");
            // After a close the code is read back from the SDK instead of being reset, so an ad
            // preloaded in the meantime shows as 2 straight away.
            if (mCentrixlink.isAdPlayable()) {
                mStatusCode = 2;
            } else {
                mStatusCode = 3;
            }
            // The playFinished entry decides both the extra "08" report, sent ahead of "07", and
            // the finished flag passed to onVideoFinished.
            boolean finished = (Boolean) statusInfo.get("playFinished");
            if (finished) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, finished);
            }
        }


        @Override
        public void centrixLinkVideoADShowFail(Map statusInfo) {
            LogUtil.d(TAG, "centrixLinkVideoADShowFail-->" + statusInfo.get("error"));
            // Code 4 is stored only when a listener is set; without one the status stays as it
            // was. The string concatenation turns a null error into "null".
            if(mVideoEventListener != null) {
                mStatusCode = 4;
                mVideoEventListener.onVideoFailed(mOurBlockId,
                        ValretixAdsError.INTERNAL_ERROR, ""+statusInfo.get("error"));
            }
        }


        @Override
        public void centrixLinkVideoADAction(Map statusInfo) {
            LogUtil.d(TAG, "centrixLinkVideoADAction-->");
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG,"CentrixLinkSDK getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appkey, String blockId,
                        String appSecret, VideoEventListener eventListener) {
        try {
            // Class.forName throws when the SDK class is not on the classpath, and the catch
            // returns before any field is set, so preload does nothing without the SDK.
            Class<?> cls = Class.forName(CentrixLinkVideo.CLASS_NAME);
            if (null == cls){
                LogUtil.e(TAG,"CentrixLinkSDK is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mVideoEventListener = eventListener;
        mActivity = activity;
        // The application context is captured on the first preload only.
        if(mContext == null) {
            mContext = activity.getApplicationContext();
        }
        LogUtil.i(TAG,"CentrixLinkSDK preload: activity--> appkey-->" + appkey);
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        // The first preload starts the SDK with the activity from that call and waits for
        // centrixLinkAdPlayability. Later preloads skip init and set the code at once.
        if (mCentrixlink == null) {
            mCentrixlink = Centrixlink.sharedInstance();
            mCentrixLinkListener = new CentrixLinkListener();
            mCentrixlink.startWithAppID(mActivity, appkey, appSecret);//初始化Sdk
            mCentrixlink.addEventListeners(mCentrixLinkListener);
        } else {
            //已经初始化后，直接判断状态码,加载视频成功后相应才到，只能判断状态码来分发广告
            if (mCentrixlink.isAdPlayable()) {
                mStatusCode = 2;
            } else {
                mStatusCode = 1;
            }
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG,"CentrixLinkSDK show: " + ourBlockId);
         startTime = System.currentTimeMillis();
        // An empty ourBlockId keeps the id from the previous show.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("14")
                .setBlockId(mOurBlockId)
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        // playAD uses the activity stored by preload, not the one passed here. If preload never
        // set up the SDK, onPlayFailed is sent instead.
        if (mCentrixlink != null) {
            mCentrixlink.playAD(mActivity);
        } else {
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        // Works on the shared instance even if preload never ran. mCentrixlink stays set, so a
        // later preload takes the already-initialised branch.
        Centrixlink centrixlink = Centrixlink.sharedInstance();
        if (mCentrixLinkListener != null) {
            centrixlink.removeEventListeners(mCentrixLinkListener);
        }
        centrixlink.setDebugCallBack(null);
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }
}
