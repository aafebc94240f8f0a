package com.valretix.platform.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * Adapts the IronSource interstitial to the platform listener. IronSource keeps a single
 * interstitial, so every callback uses the last non-empty ourKey. platkey, platAppkey and the show
 * blockId are not used.
 */
public class IronSourceInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAds_IronSourceInterstitial";
    public static final String NAME = "Supersonic";
    public static final String VERSION = "6.7.3";
    public static final String CLASS_NAME = "com.ironsource.mediationsdk.IronSource";
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private IronSourceInterstitialListener mIronSourceInterstitialListener;
    private int mStatusCode = 0;
    private String mOurBlockId = "";

    /**
     * 预加载广告
     * @param activity
     * @param appkey     第三方平台申请的appKey
     * @param platkey
     * @param platAppkey
     * @param ourKey     分配给开发者的blockId
     */
    @Override
    public void preload(Activity activity, String appkey, String platkey, String platAppkey, String ourKey, InterstitialAdEventListener interstitialAdEventListener) {
        // 判断第三方平台SDK是否存在
        try {
            // When the IronSource SDK class is missing, Class.forName throws and preload returns
            // before any state changes.
            Class cls = Class.forName(CLASS_NAME);
            if (cls == null)
                LogUtil.e(TAG, "IronSourceInterstitial is not exist!");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        this.mInterstitialAdEventListener = interstitialAdEventListener;

        if (!TextUtils.isEmpty(ourKey)) {
            this.mOurBlockId = ourKey;
        }

        LogUtil.i(TAG, "IronSourceInterstitial preload: " + appkey + " " + ourKey);

        // 上报"03"事件
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").setDspId(NAME).setDspVersion(VERSION);
        // The "03" and "04" reports carry no block id, unlike the show, click and close reports.
        ReportHelper.getInstance().reportInterstitial(builder);
        // 加载广告
        mStatusCode = 1;
        // The SDK is initialized and the listener registered only on this instance's first
        // preload. Later calls ignore appkey, request a load when no ad is ready and report a
        // ready one at once.
        if (mIronSourceInterstitialListener == null) {
            mIronSourceInterstitialListener = new IronSourceInterstitialListener();
            String userId = "";
            // Initialization goes ahead even if reading the advertiser id throws.
            try {
                userId = IronSource.getAdvertiserId(activity.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            IronSource.setUserId(userId);
            IronSource.init(activity, appkey);
            IronSource.setInterstitialListener(mIronSourceInterstitialListener);
            IronSource.loadInterstitial();
        } else if (!IronSource.isInterstitialReady()) {
            IronSource.loadInterstitial();
        } else {
            mIronSourceInterstitialListener.onInterstitialAdReady();
        }
    }

    /**
     * 展示广告
     * @param activity
     * @param blockId 第三方平台申请广告位id
     * @param ourKey  分配给开发者的blockId
     */
    @Override
    public void show(Activity activity, String blockId, String ourKey) {
        // Shows without checking readiness. "14" is always reported, and a failure arrives through
        // onInterstitialAdShowFailed.
        LogUtil.i(TAG, "IronSourceInterstitial show: " + ourKey);
        if (!TextUtils.isEmpty(ourKey)) {
            this.mOurBlockId = ourKey;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportInterstitial(builder);
                IronSource.showInterstitial();
            }
        });
    }

    @Override
    public int getStatusCode(String blockId) {
        LogUtil.i(TAG, "IronSourceInterstitial getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    /**
     * An inner class, so callbacks update the enclosing instance's status and ourKey.
     */
    public class IronSourceInterstitialListener implements InterstitialListener {

        /**
         * Invoked when Interstitial Ad is ready to be shown after load function was called.
         */
        @Override
        public void onInterstitialAdReady() {
            LogUtil.d(TAG, "onInterstitialAdReady");
            // 该标志为缓存中
            mStatusCode = 2;
            // 上报"04"事件
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04").setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportInterstitial(builder);

            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onCacheReady(mOurBlockId);
            }
        }

        /**
         * Invoked when Interstitial Ad is not ready to be shown after load function was called.
         * @param error - An object which represents the reason of load fail.
         */
        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
            LogUtil.d(TAG, "onInterstitialAdLoadFailed: " + error.getErrorCode() + " message:" + error.getErrorMessage());
            // 该标志为失败 预加载失败结束一个周期
            mStatusCode = 4;
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + error.getErrorCode() + "   message:" + error.getErrorMessage());
            }
        }

        /**
         * Invoked when the Interstitial Ad Unit has opened.
         */
        @Override
        public void onInterstitialAdOpened() {
            LogUtil.d(TAG, "onInterstitialAdOpened");
        }

        /**
         * Invoked when the interstitial ad closed and the user goes back to the application screen.
         */
        @Override
        public void onInterstitialAdClosed() {
            // Closing sets 3, and the status reads 2 again only after onInterstitialAdReady.
            LogUtil.d(TAG, "onInterstitialAdClosed");
            // 该标志为失败
            mStatusCode = 3;
            // 上报"07"用户关闭广告页事件
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);

            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClose(mOurBlockId);
            }
        }


        /**
         * Invoked when the Interstitial is Shown.
         */
        @Override
        public void onInterstitialAdShowSucceeded() {
            LogUtil.d(TAG, "onInterstitialAdShowSucceeded");
            // 上报"05"事件
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);

            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdShow(mOurBlockId, NAME);
            }
        }

        /**
         * Invoked when the Interstitial Ad failed to show.
         * @param error - An object which represents the reason of show fail.
         */
        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
            // A show failure sets 4, the same value as a load failure.
            LogUtil.d(TAG, "onInterstitialAdShowFailed: " + error.getErrorCode() + " message:" + error.getErrorMessage());
            // 该标志为请求失败
            mStatusCode = 4;
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + error.getErrorCode() + " message:" + error.getErrorMessage());
            }
        }

        /**
         * Invoked when end user clicked on the interstitial ad.
         */
        @Override
        public void onInterstitialAdClicked() {
            LogUtil.d(TAG, "onInterstitialAdClicked");
            // 上报"06"点击事件
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);

            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClick(mOurBlockId);
            }
        }
    }
}
