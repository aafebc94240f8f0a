/*
 * Adapts a third-party interstitial SDK, used only if its class is found at runtime, to the shared
 * platform interface. preload stores the keys and the listener and reports an init event. On the
 * UI thread, it then builds the SDK ad once and requests an ad, or re-requests when the existing
 * ad is not ready. The inner listener turns SDK callbacks into status codes, report events and
 * InterstitialAdEventListener calls, each tagged with the latest ourBlockId. show acts only when
 * the SDK says the ad is ready, so preload must have run first.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.AdSdk;
import com.xiaomi.ad.adView.InterstitialAd;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

/**
 * 小米
 */
public class MiInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_MiInterestitial";
    private Context mContext;
    private Activity mActivity;
    private String mAppkey = "";
    private String mBlockId = "";
    private String mOurBlockId = "";
    public static final String NAME = "Xiaomi";
    public static final String CLASS_NAME = "com.xiaomi.ad.adView.InterstitialAd";
    public static final String VERSION = "20170622";
    private InterstitialAd mInterstitialAd;
    private MiAdlistener mMiAdlistener;
    /**
     * Status returned while the SDK ad is not ready: 0 before any preload, 1 once preload runs, 2
     * after onAdLoaded, 3 after a shown event. onAdError leaves it unchanged.
     */
    private int mStatusCode;
    private InterstitialAdEventListener mListener;


    @Override
    public int getStatusCode(String blockId) {
        // SDK readiness takes precedence, so a ready ad always returns 2 whatever mStatusCode
        // holds. For example, after a shown event sets 3, the call returns 3 only once the SDK
        // reports the ad as no longer ready.
        if (mInterstitialAd != null &&
                mInterstitialAd.isReady()) {
            return 2;
        } else {
            return mStatusCode;
        }
    }

    @Override
    public void preload(Activity activity, String appKey, String blockId, String businessId, String ourBlockId, InterstitialAdEventListener listener) {
        try {
            // Class.forName throws when the SDK is not on the classpath, and the catch then
            // returns before any field is set, so the adapter stays inert.
            Class<?> sdkClass = Class.forName(CLASS_NAME);
            if (sdkClass == null) {
                LogUtil.e(TAG, "MiInterestitial is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mListener = listener;
        mContext = activity.getApplicationContext();
        mActivity = activity;
        // Empty arguments keep the earlier values, so a repeated preload with blanks reuses the
        // keys from a previous call, while a first call with blanks keeps the empty-string
        // defaults.
        if (!TextUtils.isEmpty(appKey)){
            mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(blockId)){
            mBlockId = blockId;
        }
        if (!TextUtils.isEmpty(ourBlockId)){
            mOurBlockId = ourBlockId;
        }
        LogUtil.i(TAG, "MiInterstitial preload: " + appKey + "   " + blockId);

        // 上报 初始化 事件
        ReportHelper.Builder preloadBuilder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(preloadBuilder);

        // Set before the asynchronous request, so callers polling getStatusCode see 1 until
        // onAdLoaded sets 2.
        mStatusCode = 1;
        // The SDK is initialised and the ad object built only on the first preload. Later calls
        // reuse that object and listener and re-request only when no ad is ready, so a ready ad is
        // left in place.
        if (null == mInterstitialAd) {
            // The work is posted to the UI thread, so mInterstitialAd is still null right after
            // the first preload returns, until this runnable has run.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdSdk.initialize(mContext, mAppkey);
                    AdSdk.setDebugOn();
                    mInterstitialAd = new InterstitialAd(mContext, mActivity);
                    mMiAdlistener = new MiAdlistener();
                    mInterstitialAd.requestAd(mBlockId, mMiAdlistener);
                }
            });
        } else if (!mInterstitialAd.isReady()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.requestAd(mBlockId, mMiAdlistener);
                }
            });
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "MiInterstitial show: " +  ourBlockId);
        // A non-empty id replaces the one used by later callbacks, so shown, click and close
        // reports carry the id from the latest show call.
        if (!TextUtils.isEmpty(ourBlockId)){
            mOurBlockId = ourBlockId;
        }
        // When the ad is not ready nothing happens and no callback fires, so getStatusCode is the
        // only way for a caller to know whether a show will take effect.
        if (mInterstitialAd != null && mInterstitialAd.isReady()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReportHelper.Builder showBuilder = new ReportHelper.Builder()
                            .setEventType("14")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(showBuilder);
                    mInterstitialAd.show();
                }
            });
        }
    }

    /**
     * Created once during the first preload. Its methods read the outer fields at callback time,
     * so they use the current listener and block id, not the values present when the request was
     * made.
     */
    private class MiAdlistener implements AdListener {
        public void onAdLoaded() {
            LogUtil.d(TAG, "onAdLoaded");
            mStatusCode = 2;

            // 上报 加载成功 事件
            ReportHelper.Builder loadSuccessBuilder = new ReportHelper.Builder()
                    .setEventType("04")
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(loadSuccessBuilder);
            if (mListener != null) {
                mListener.onCacheReady(mOurBlockId);
            }
        }

        public void onViewCreated(View view) {
            LogUtil.d(TAG, "onViewCreated");
        }

        /**
         * Forwarded as INTERNAL_ERROR with the SDK error name as the message, or an empty message
         * for null. mStatusCode is untouched, so getStatusCode keeps returning 1 after a failed
         * load.
         */
        public void onAdError(AdError adError) {
            LogUtil.d(TAG, "onAdError-->" + (null == adError ? "" : adError.name()));
            if (mListener != null) {
                mListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, null == adError ? "" : adError.name());
            }
        }

        /**
         * 广告 展示、关闭、点击事件
         */
        public void onAdEvent(AdEvent adEvent) {
            LogUtil.d(TAG, "AdEvent-->" + adEvent.name());
            // Dispatches on the SDK's numeric event type as the report comments mark (1 click, 0
            // shown, 2 closed); any other type is only logged.
            switch (adEvent.mType) {
                case 1:
                    // 上报 点击 事件
                    ReportHelper.Builder clickBuilder = new ReportHelper.Builder()
                            .setEventType("06")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(clickBuilder);
                    if (mListener != null) {
                        mListener.onAdClick(mOurBlockId);
                    }
                    break;
                case 0:
                    // Status 3 is visible only while the SDK says the ad is not ready, because
                    // getStatusCode checks readiness first.
                    mStatusCode = 3;
                    // 上报 展示 事件
                    ReportHelper.Builder showBuilder = new ReportHelper.Builder()
                            .setEventType("05")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(showBuilder);
                    if (mListener != null) {
                        mListener.onAdShow(mOurBlockId,NAME);
                    }
                    break;
                case 2:
                    // 上报 关闭 事件
                    ReportHelper.Builder closeBuilder = new ReportHelper.Builder()
                            .setEventType("07")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(closeBuilder);
                    if (mListener != null) {
                        mListener.onAdClose(mOurBlockId);
                    }
                    break;
            }
        }
    }
}
