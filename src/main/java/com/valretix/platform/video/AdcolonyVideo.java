/*
 * Wraps the AdColony SDK's interstitial-based rewarded zone behind BaseVideoPlatform. preload
 * configures AdColony on the UI thread with the app key, the zone id and the device id as user id.
 * It then installs a global reward listener and requests an interstitial whose listener keeps the
 * filled ad and updates the status. show plays that ad only when the status is 2 and an ad is
 * held; otherwise it calls onPlayFailed. The status field is static, so every instance of this
 * class shares one value, and every preload repeats configure and requestInterstitial.
 */
package com.valretix.platform.video;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * 激励视频广告 - Adcolony DSP
 * 
 */
public class AdcolonyVideo extends BaseVideoPlatform {

    private static final String TAG = "ValretixAds_AdcolonyVideo";

    public static final String CLASS_NAME = "com.adcolony.sdk.AdColony";
    public static final String VERSION = "3.2.0";
    public static final String NAME = "Adcolony";

    /**
     * Set to 1 when preload passes the SDK check, 2 when a request fills, and 3 when a request is
     * not filled or the ad opens.
     */
    public static int statusCode;
    
    private Activity mActivity;
    private AdColonyInterstitial mAd;
    /**
     * Built in preload's UI-thread task and reused for the first request and for every re-request
     * on expiry.
     */
    private AdColonyAdOptions ad_options;
    private String mAppkey = "";
    private String mBlockId = "";
    private String mOurBlockId = "";
    public boolean isReward = false;
  
    //状态回调监听
    private VideoEventListener mVideoEventListener;
    
    
    @Override
    public void preload(final Activity activity, String appkey, String blockId, String appSecret,
            VideoEventListener eventListener) {
        // Class.forName throws when the SDK is missing, so preload exits before storing anything.
        try {
            Class sdkClass = Class.forName(CLASS_NAME);
            if (sdkClass == null) {
                LogUtil.e(TAG, "Adcolony is not exist!");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        // A null listener, an empty appkey or an empty blockId keeps the earlier value, so later
        // preloads can pass only what changed.
        if(eventListener != null) {
            mVideoEventListener = eventListener;
        }
        mActivity = activity;
        if (!TextUtils.isEmpty(appkey)) {
            mAppkey = appkey;
        }
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }

        LogUtil.i(TAG, "AdColony preload: " + appkey + " blockId-->" + blockId);

        // Status 1 and event 03 are set before the UI-thread request is even posted.
        statusCode = 1;
        
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                
                AdColonyAppOptions app_options = new AdColonyAppOptions()
                        .setUserID(ContextUtil.getDeviceId(mActivity.getApplicationContext()));
                AdColony.configure(mActivity, app_options, mAppkey, mBlockId);

                // A reward counts only when its zone id equals mBlockId. For example, with
                // mBlockId "z1", a reward for zone "z2" reports 07 but not 08 and does not call
                // onVideoFinished. isReward is reset at the end of every reward callback.
                AdColony.setRewardListener(new AdColonyRewardListener() {
                    public void onReward(AdColonyReward reward) {
                        if (reward != null && mBlockId != null) {
                            isReward = mBlockId.equals(reward.getZoneID());
                        }
                       
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("07").setBlockId(mOurBlockId)
                            .setDspId(NAME).setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);
                        if (isReward) {
                            ReportHelper.Builder builder1 = new ReportHelper.Builder()
                                .setEventType("08").setBlockId(mOurBlockId)
                                    .setDspId(NAME).setDspVersion(VERSION);
                            ReportHelper.getInstance().reportVideo(builder1);

                            if(mVideoEventListener != null) {
                                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
                            }
                        }

                        isReward = false;
                    }
                });
                // Both the confirmation and the results dialogs are switched off for every request
                // made with these options.
                ad_options = new AdColonyAdOptions().enableConfirmationDialog(false).enableResultsDialog(false);

                AdColony.requestInterstitial(mBlockId, new AdColonyInterstitialListener() {
                    // 始终使用新获得的AdColonyInterstitial对象：
                    public void onRequestFilled(AdColonyInterstitial ad) {
                        LogUtil.d(TAG, "onRequestFilled");
                        mAd = ad;
                        statusCode = 2;
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("04")
                                .setDspId(NAME).setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);
                        if(mVideoEventListener != null) {
                            mVideoEventListener.onVideoReady(mOurBlockId);
                        }
                    }

                    // A request that is not filled sets status 3 with no report or listener call,
                    // so a later show goes to onPlayFailed.
                    public void onRequestNotFilled(AdColonyZone zone) {
                        LogUtil.d(TAG, "onRequestNotFilled");
                        statusCode = 3;
                    }

                    // Opening moves the status to 3, so a second show before another fill also
                    // goes to onPlayFailed.
                    public void onOpened(AdColonyInterstitial ad) {
                        LogUtil.d(TAG, "onOpened");
                        statusCode = 3;
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("05")
                                .setBlockId(mOurBlockId)
                                .setDspId(NAME).setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);
                        
                        if(mVideoEventListener != null) {
                            mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                        }
                    }

                    // Re-requests the same zone with this same listener and options, so a new fill
                    // replaces mAd through onRequestFilled.
                    public void onExpiring(AdColonyInterstitial ad) {
                        AdColony.requestInterstitial(mBlockId, this, ad_options);
                    }
                }, ad_options);

            }

        });

    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {

        LogUtil.i(TAG, "AdColony show: " + blockId +" "+ ourBlockId);

        // Non-empty ids overwrite the stored ones, so the reward listener compares against the
        // zone passed here.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }

        // Both conditions matter: status 2 comes from a fill, and mAd stays null until the first
        // fill.
        if(statusCode == 2 && mAd != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reporting 14 and playing share one try, so an exception from mAd.show() is
                    // only printed and no listener call follows.
                    try {
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("14")
                                .setBlockId(mOurBlockId)
                                .setDspId(NAME).setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);
                        mAd.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
        
                }
            });
        }else {
            LogUtil.i(TAG, "AdColony not cache ready!");
            if(mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }
    }

    @Override
    public String[] requiredPermission() {

        return new String[] { Manifest.permission.INTERNET,
                Manifest.permission.VIBRATE,
                Manifest.permission.ACCESS_NETWORK_STATE
        };
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "Adcolony getStatusCode: " + statusCode);
        return statusCode;
    }
    
    @Override
    public boolean dependOnGoogleService() {
        return true;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

}
