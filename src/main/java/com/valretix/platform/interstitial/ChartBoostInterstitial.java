/*
 * Connects the Chartboost interstitial SDK to the platform's preload, show and status calls.
 * preload checks that the SDK class loads and stores the keys. It then sends a "03" report and, on
 * the main thread, starts Chartboost, installs a delegate and requests an interstitial for the
 * stored location. The delegate turns Chartboost callbacks into reports and
 * InterstitialAdEventListener calls, mapping each location to the developer block id through a
 * static map that preload fills. show displays a cached ad or requests another, and getStatusCode
 * returns a static status the delegate updates, so preload must run first for any callback to
 * reach the listener.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

import java.util.HashMap;

public class ChartBoostInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAds_ChartBoostInterstitial";
    /**
     * Sent as the DSP id in every report and passed to onAdShow as the platform name.
     */
    public static final String NAME = "Chartboost";
    public static final String VERSION = "6.5.1";
    /**
     * Looked up by reflection in preload; if it cannot be loaded, preload stops before touching
     * any state.
     */
    public static final String CLASS_NAME = "com.chartboost.sdk.Chartboost";
    /**
     * App id and signature handed to Chartboost.startWithAppId; an empty argument to preload keeps
     * the earlier value.
     */
    private String mAppkey = "";
    private String mAppSecret = "";
    /**
     * Chartboost location used for cacheInterstitial, hasInterstitial and showInterstitial;
     * preload and show overwrite it only with non-empty values.
     */
    private String mBlockId = "";
    /**
     * Developer block id attached to every report, taken from the latest preload or show rather
     * than from the location a callback names.
     */
    private String mOurBlockId = "";
    /**
     * Static, so shared by all instances and never cleared: maps a Chartboost location to a
     * developer block id. Callbacks for locations not in it still change statusCode but send no
     * report and no listener event.
     */
    private static HashMap<String, String> mLocationHashMap;
    private Activity mActivity;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    /**
     * Static status returned for every location: 0 before any request, 1 once a cache request is
     * issued, 2 once cached, 4 after a load failure, 3 after display, and after a close or click 2
     * or 3 depending on whether Chartboost still holds an ad for that location.
     */
    public static int statusCode = 0;

    /**
     * 预加载广告
     * @param activity
     * @param appkey     第三方平台申请的appId
     * @param platkey    第三方平台申请的广告位id
     * @param platAppkey 第三方平台申请的appSignature
     * @param ourKey     分配给开发者的blockId
     */
    @Override
    public void preload(Activity activity, String appkey, String platkey, String platAppkey, String ourKey, InterstitialAdEventListener listener) {
        // 判断第三方平台SDK是否存在
        try {
            // Class.forName throws when the Chartboost SDK is absent; the catch then returns, so
            // no listener, key or map entry is stored and nothing is reported.
            Class cls = Class.forName(CLASS_NAME);
            if (cls == null)
                return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Listener and activity are replaced on every preload, and the delegate reads these fields
        // when each callback fires, so it uses the latest ones.
        this.mInterstitialAdEventListener = listener;
        this.mActivity = activity;
        // Each key is replaced only when non-empty, so a call with empty keys reuses those from an
        // earlier preload on this instance.
        if (!TextUtils.isEmpty(appkey)) {
            this.mAppkey = appkey;
        }
        if (!TextUtils.isEmpty(platAppkey)) {
            this.mAppSecret = platAppkey;
        }
        if (!TextUtils.isEmpty(platkey)) {
            this.mBlockId = platkey;
        }
        if (!TextUtils.isEmpty(ourKey)) {
            this.mOurBlockId = ourKey;
        }

        // 保存第三方广告位id与ourKey的对应关系、用于回调使用
        if (mLocationHashMap == null) {
            mLocationHashMap = new HashMap<>();
            mLocationHashMap.put(platkey, mOurBlockId);
        } else {
            mLocationHashMap.put(platkey, mOurBlockId);
        }

        LogUtil.i(TAG, "Chartboost preload: " + appkey + " " + platkey + " " + ourKey);

        // 上报"03"事件
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
        // The "03" report is sent from the calling thread before the Chartboost work is posted,
        // carrying the block id just stored.
        ReportHelper.getInstance().reportInterstitial(builder);

        // Chartboost calls run inside a Runnable posted to the main looper, so preload can be
        // called from any thread. The fields are read when the Runnable runs, not when it is
        // posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // startWithAppId comes before the lifecycle calls onCreate and onStart for the
                // same activity.
                Chartboost.startWithAppId(mActivity, mAppkey, mAppSecret);
                Chartboost.setLoggingLevel(CBLogging.Level.ALL);
                Chartboost.onCreate(mActivity);
                Chartboost.onStart(mActivity);
                // Each preload installs a new delegate bound to this instance, so its reports use
                // this instance's mOurBlockId and listener.
                Chartboost.setDelegate(new ChartboostDelegate() {
                    @Override
                    public boolean shouldRequestInterstitial(String location) {
                        return super.shouldRequestInterstitial(location);
                    }

                    @Override
                    public boolean shouldDisplayInterstitial(String location) {
                        return super.shouldDisplayInterstitial(location);
                    }

                    @Override
                    public void didCacheInterstitial(String location) {
                        super.didCacheInterstitial(location);
                        LogUtil.d(TAG, "didCacheInterstitial: " + location);
                        // 该标志为缓存中
                        statusCode = 2;
                        // Only locations registered by preload produce a "04" report and
                        // onCacheReady. The listener receives the mapped block id, while the
                        // report carries mOurBlockId.
                        if (mLocationHashMap.containsKey(location)) {
                            // 上报"04"事件
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);

                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onCacheReady(mLocationHashMap.get(location));
                            }
                        }
                    }

                    @Override
                    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError e) {
                        super.didFailToLoadInterstitial(location, e);
                        LogUtil.d(TAG, "didFailToLoadInterstitial: " + location + " " + e);
                        // 该标志为请求失败，预加载失败结束一个周期
                        statusCode = 4;
                        if (mLocationHashMap.containsKey(location) && mInterstitialAdEventListener != null) {
                            // The failure reaches the listener as INTERNAL_ERROR, with the text of
                            // the CBImpressionError as the message.
                            mInterstitialAdEventListener.onAdFailed(mLocationHashMap.get(location), ValretixAdsError.INTERNAL_ERROR, e.toString());
                        }
                    }

                    @Override
                    public void didDismissInterstitial(String location) {
                        super.didDismissInterstitial(location);
                        LogUtil.d(TAG, "didDismissInterstitial: " + location);
                    }

                    @Override
                    public void didCloseInterstitial(String location) {
                        super.didCloseInterstitial(location);
                        LogUtil.d(TAG, "didCloseInterstitial: " + location);
                        // 该标志为缓存中或请求失败
                        if (Chartboost.hasInterstitial(location)) {
                            statusCode = 2;
                        } else {
                            statusCode = 3;
                        }
                        if (mLocationHashMap.containsKey(location)) {
                            // 上报"07"事件
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);

                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdClose(mLocationHashMap.get(location));
                            }
                        }
                    }

                    @Override
                    public void didClickInterstitial(String location) {
                        super.didClickInterstitial(location);
                        LogUtil.d(TAG, "didClickInterstitial: " + location);
                        // 该标志为缓存中或请求失败
                        if (Chartboost.hasInterstitial(location)) {
                            statusCode = 2;
                        } else {
                            statusCode = 3;
                        }
                        // A click is treated as ending the ad: it reports "06" and then "07", and
                        // calls onAdClick followed by onAdClose. For location "L1" mapped to "B1",
                        // the listener sees onAdClick("B1") then onAdClose("B1").
                        if (mLocationHashMap.containsKey(location)) {
                            // 上报"06"点击事件
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);
                            // 上报"07"用户关闭广告页事件
                            ReportHelper.Builder builderClose = new ReportHelper.Builder().setEventType("07").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builderClose);

                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdClick(mLocationHashMap.get(location));
                            }
                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdClose(mLocationHashMap.get(location));
                            }
                        }
                    }

                    @Override
                    public void didDisplayInterstitial(String location) {
                        super.didDisplayInterstitial(location);
                        LogUtil.d(TAG, "didDisplayInterstitial: " + location);
                        // 该标志为请求失败
                        statusCode = 3;
                        // Registered locations report "05" and get onAdShow with NAME as the
                        // platform name.
                        if (mLocationHashMap.containsKey(location)) {
                            // 上报"05"事件
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);

                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdShow(mLocationHashMap.get(location), NAME);
                            }
                        }
                    }

                    // The delegate methods from here on only call the superclass. More-apps,
                    // rewarded-video, in-play and initialization events, and the Object methods,
                    // therefore behave as in ChartboostDelegate.
                    @Override
                    public boolean shouldRequestMoreApps(String location) {
                        return super.shouldRequestMoreApps(location);
                    }

                    @Override
                    public void didCacheMoreApps(String location) {
                        super.didCacheMoreApps(location);
                    }

                    @Override
                    public boolean shouldDisplayMoreApps(String location) {
                        return super.shouldDisplayMoreApps(location);
                    }

                    @Override
                    public void didFailToLoadMoreApps(String location, CBError.CBImpressionError e) {
                        super.didFailToLoadMoreApps(location, e);
                    }

                    @Override
                    public void didDismissMoreApps(String location) {
                        super.didDismissMoreApps(location);
                    }

                    @Override
                    public void didCloseMoreApps(String location) {
                        super.didCloseMoreApps(location);
                    }

                    @Override
                    public void didClickMoreApps(String location) {
                        super.didClickMoreApps(location);
                    }

                    @Override
                    public void didDisplayMoreApps(String location) {
                        super.didDisplayMoreApps(location);
                    }

                    @Override
                    public void didFailToRecordClick(String location, CBError.CBClickError e) {
                        super.didFailToRecordClick(location, e);
                    }

                    @Override
                    public boolean shouldDisplayRewardedVideo(String location) {
                        return super.shouldDisplayRewardedVideo(location);
                    }

                    @Override
                    public void didCacheRewardedVideo(String location) {
                        super.didCacheRewardedVideo(location);
                    }

                    @Override
                    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError e) {
                        super.didFailToLoadRewardedVideo(location, e);
                    }

                    @Override
                    public void didDismissRewardedVideo(String location) {
                        super.didDismissRewardedVideo(location);
                    }

                    @Override
                    public void didCloseRewardedVideo(String location) {
                        super.didCloseRewardedVideo(location);
                    }

                    @Override
                    public void didClickRewardedVideo(String location) {
                        super.didClickRewardedVideo(location);
                    }

                    @Override
                    public void didCompleteRewardedVideo(String location, int reward) {
                        super.didCompleteRewardedVideo(location, reward);
                    }

                    @Override
                    public void didDisplayRewardedVideo(String location) {
                        super.didDisplayRewardedVideo(location);
                    }

                    @Override
                    public void willDisplayVideo(String location) {
                        super.willDisplayVideo(location);
                    }

                    @Override
                    public void didCacheInPlay(String location) {
                        super.didCacheInPlay(location);
                    }

                    @Override
                    public void didFailToLoadInPlay(String location, CBError.CBImpressionError e) {
                        super.didFailToLoadInPlay(location, e);
                    }

                    @Override
                    public void didInitialize() {
                        super.didInitialize();
                    }

                    @Override
                    protected Object clone() throws CloneNotSupportedException {
                        return super.clone();
                    }

                    @Override
                    public boolean equals(Object obj) {
                        return super.equals(obj);
                    }

                    @Override
                    protected void finalize() throws Throwable {
                        super.finalize();
                    }

                    @Override
                    public int hashCode() {
                        return super.hashCode();
                    }

                    @Override
                    public String toString() {
                        return super.toString();
                    }
                });
                // Status becomes 1 after the delegate is set and just before the cache request, so
                // that request's callbacks reach this delegate and move the status to 2 or 4.
                statusCode = 1;
                Chartboost.cacheInterstitial(mBlockId);
            }
        });

    }

    /**
     * 展示广告
     * @param activity
     * @param blockId 第三方平台申请广告位id
     * @param ourKey  分配给开发者的blockId
     */
    @Override
    public void show(Activity activity, final String blockId, String ourKey) {
        LogUtil.i(TAG, "Chartboost show: " + blockId + " " + ourKey);
        // Non-empty arguments overwrite the location and block id kept since preload. The map is
        // not updated, so callbacks still translate locations through the ids registered by
        // preload.
        if (!TextUtils.isEmpty(blockId)) {
            this.mBlockId = blockId;
        }
        if (!TextUtils.isEmpty(ourKey)) {
            this.mOurBlockId = ourKey;
        }
        // The Chartboost check and the show run on the UI thread of the given activity, reading
        // mBlockId and mOurBlockId at run time.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With an ad cached, the "14" report goes out and the ad is shown. Otherwise only
                // a new cache request is made: nothing is displayed, status is unchanged, and the
                // caller hears nothing until didCacheInterstitial or didFailToLoadInterstitial
                // arrives.
                if (Chartboost.hasInterstitial(mBlockId)) {
                    // 上报"14"请求展示广告事件
                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder);

                    Chartboost.showInterstitial(mBlockId);
                } else {
                    Chartboost.cacheInterstitial(mBlockId);
                }
            }
        });
    }

    @Override
    public int getStatusCode(String blockId) {
        // blockId only decides whether a log line is written. The returned value is the shared
        // static status, identical for every location and instance.
        if (!TextUtils.isEmpty(blockId)) {
            LogUtil.i(TAG, "Chartboost getStatusCode: " + blockId + " " + statusCode);
        }
        return statusCode;
    }

}
