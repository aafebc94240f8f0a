/*
 * Wraps the Google Mobile Ads rewarded video API behind the BaseVideoPlatform contract. preload
 * stores the listener and ad unit id, then on the UI thread creates one RewardedVideoAd, attaches
 * the inner listener and starts a load. show reports an event and plays the ad. AdMobVideoListener
 * drives mStatusCode (1 while loading, 2 once loaded, 3 after close, 4 on load failure), sends
 * each stage to ReportHelper and forwards it to the VideoEventListener. Because closing an ad
 * starts the next load, after the first preload the instance reloads on its own.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * 激励视频广告 - AdMob DSP
 * 
 */
public class AdMobVideo extends BaseVideoPlatform{

    private static final String TAG = "ValretixAds_AdMobVideo";

    public static final String CLASS_NAME = "com.google.android.gms.ads.reward.RewardedVideoAd";
    public static final String VERSION = "11.0.4";
    public static final String NAME = "AdMob";


    /** 
     * 视频状态
     */
    private int mStatusCode = 0;
    private Context mContext;
    private Activity mActivity;
    private String mBlockId;
    private String mOurBlockId = "";
    /**
     * Set by onRewarded and read, then cleared, in onRewardedVideoAdClosed, so it only describes
     * the ad that was just closed.
     */
    private boolean isReward = false;

    private VideoEventListener mVideoEventListener;
    /**
     * Created lazily inside preload's UI-thread task and null before that, which is why the
     * lifecycle hooks check it.
     */
    private RewardedVideoAd mRewardedVideoAd;
    private RewardedVideoAdListener mRewardedVideoAdListener;

    /**
     * Returns 0 before any preload, and afterwards whatever the listener or loadRewardedVideoAd
     * last set.
     */
    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "AdMobVideo getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    /**
     * The lifecycle hooks pass mActivity, which is whatever preload or show last stored; before
     * the first preload they do nothing.
     */
    public void onResume() {

        if(mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(mActivity);
        }
    }

    public void onPause() {

        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(mActivity);
        }
    }

    public void onDestory() {
        if(mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(mActivity);
        }
    }

    @Override
    public void preload(final Activity activity, String appkey, String blockId, String appSecret,
            VideoEventListener eventListener) {
        // Probes for the SDK class; when it is absent, Class.forName throws and preload returns
        // before touching any state.
        try {
            Class sdkClass = Class.forName(CLASS_NAME);
            if (sdkClass == null) {
                LogUtil.e(TAG, "AdMobVideo is not exist!");
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        mVideoEventListener = eventListener;
        mActivity = activity;
        // The application context is taken only from the first activity seen, and later preloads
        // keep it.
        if(mContext == null) {
            mContext = mActivity.getApplicationContext();
        }
        // An empty blockId keeps the previously stored ad unit id, so repeat preloads may pass an
        // empty one.
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }
        LogUtil.i(TAG, "AdMobVideo preload:blockId-->" + blockId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // On the first call this builds the listener and ad instance and starts a load.
                // Later calls only set status 2 if an ad is already loaded, and otherwise load
                // again.
                if(mRewardedVideoAd == null) {
                    if( mRewardedVideoAdListener == null ) {
                        mRewardedVideoAdListener = new AdMobVideoListener();
                    }
                    mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
                    mRewardedVideoAd.setRewardedVideoAdListener(mRewardedVideoAdListener);
                    loadRewardedVideoAd();
                }else {
                    if(mRewardedVideoAd.isLoaded()) {
                        mStatusCode = 2;
                    }else {
                        loadRewardedVideoAd();
                    }
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "AdMobVideo show: " + ourBlockId);
        // Stored so the lifecycle hooks act on the activity that showed the ad.
        mActivity = activity;
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        
        // Event 14 is sent before playback is requested, whatever the current status is.
        ReportHelper.Builder builder = new ReportHelper.Builder()
            .setEventType("14")
            .setBlockId(mOurBlockId)
                .setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRewardedVideoAd.show();
            }
        });        
    }

    @Override
    public String[] requiredPermission() {
        return new String[] {};
    }

    /**
     * Turns each SDK callback into a status change, a ReportHelper event and a VideoEventListener
     * call, all keyed by mOurBlockId.
     */
    private class AdMobVideoListener implements RewardedVideoAdListener{

        @Override
        public void onRewardedVideoAdLoaded() {

            LogUtil.d(TAG, "onRewardedVideoAdLoaded");
            // Ready is signalled only when the instance itself confirms isLoaded.
            if(mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                mStatusCode = 2;
                ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("04")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                if(mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            }
        }
        @Override
        public void onRewardedVideoAdOpened() {

            LogUtil.d(TAG, "onRewardedVideoAdOpened");
        }

        @Override
        public void onRewardedVideoStarted() {

            LogUtil.d(TAG, "onRewardedVideoAdLoaded");
            //上报开始广告统计值
            ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("05")
                .setBlockId(mOurBlockId)
                .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if(mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            LogUtil.d(TAG, "onRewardedVideoAdClosed");
            // Reports 07, plus 08 only if onRewarded fired during this showing. For example,
            // watching to the reward point and then closing yields 07, 08 and onVideoFinished(id,
            // true). The next load starts before the listener is told, and isReward is cleared
            // last so the listener still gets this ad's value.
            mStatusCode = 3;
            ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("07")
                .setBlockId(mOurBlockId)
                .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if(isReward) {
                ReportHelper.Builder builder1 = new ReportHelper.Builder()
                    .setEventType("08")
                    .setBlockId(mOurBlockId)
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder1);
            }
            
            loadRewardedVideoAd();
            if(mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            isReward = false;
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {

            LogUtil.d(TAG, "onRewarded");
            isReward = true;
        }

        /**
         * Leaving the app is reported as 06 and passed to the listener as a click.
         */
        @Override
        public void onRewardedVideoAdLeftApplication() {
            LogUtil.d(TAG, "onRewardedVideoAdLeftApplication");
            ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("06")
                .setBlockId(mOurBlockId)
                .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if(mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            LogUtil.d(TAG, "onRewardedVideoAdFailedToLoad: " + errorCode);
            // A failed load is not sent to ReportHelper; only the listener hears of it, with the
            // SDK error code in the message.
            mStatusCode = 4;
            if(mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "errorCode: " + errorCode);
            }
        }
        
    }

    /**
     * Does nothing, and leaves the status unchanged, when an ad is already loaded. Otherwise it
     * reports 03 without a block id, sets status 1 and requests mBlockId. It dereferences
     * mRewardedVideoAd, so it may run only after preload has created that instance.
     */
    private void loadRewardedVideoAd() {
        if(!mRewardedVideoAd.isLoaded()) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("03")
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            mStatusCode = 1;
            mRewardedVideoAd
                    .loadAd(mBlockId, new AdRequest.Builder().build());
        }
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

}
