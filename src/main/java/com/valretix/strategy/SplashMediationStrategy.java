/*
 * Parses a splash-ad mediation config, saves its parts to preferences, and later reads them back
 * to choose a third-party platform, preload it and show it. parseData checks the config map in a
 * fixed order and stores the global config, third-party app list, block list and server info
 * through PrefUtil. chosePlatformAndShow reads only those saved strings, so it depends on an
 * earlier parseData call on this or a previous instance. It picks a block config by weighted
 * random draw, matches it to an app entry by name, then hands off to preload. preload races the
 * platform's callbacks against a 3-second timer through the shared preloadFinished flag and calls
 * show once the ad is ready.
 */
package com.valretix.strategy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.SplashConfigManager;
import com.valretix.factory.SplashFactory;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏配置解析和广告策略
 */
public class SplashMediationStrategy implements SplashStrategy {

    private static final String TAG = "ValretixAds_SplashMediationStrategy";

    /**
     * Passed to the platform in preload; not read anywhere else in this class.
     */
    private Activity mActivity;

    /**
     * Receives the ad view in show.
     */
    private ViewGroup mContainer;

    /**
     * Stamped onto each new GlobalConfig in parseData before it is saved.
     */
    private String mAppKey;
    // 流量ID
    private String mOurBlockId;

    /**
     * Set in preload before the platform is created, so it holds the chosen name even if creation
     * then fails.
     */
    private String mPlatformName;
    // 第三方blockID
    private String mBlockId;
    // GlobalConfig
    private GlobalConfig mGlobalConfig;

    /**
     * Filled lazily by getConfigProcessor; stays null until first needed.
     */
    private SplashConfigManager mSplashConfigManager;

    /**
     * The wrapper built in the constructor; every failure and event in this class goes through it.
     */
    private SplashAdListener mSplashAdListener;

    /**
     * Decides which comes first, the preload timeout or the platform's ready or failure callback.
     * Nothing in this class sets it back to false.
     */
    private boolean preloadFinished = false;

    /**
     * The caller's listener may be null; each forwarding method in the wrapper checks it before
     * calling.
     */
    public SplashMediationStrategy(Activity activity, ViewGroup container, String appKey,
                                   String blockId, SplashAdListener splashAdListener) {
        mActivity = activity;
        mContainer = container;
        mAppKey = appKey;
        mOurBlockId = blockId;
        // Wraps the caller's listener and replaces the block id with mOurBlockId on present,
        // click, dismiss and failure. Platform callbacks pass through preload's inner listener and
        // then through this one, so the caller sees only this id.
        mSplashAdListener = new SplashAdListener() {
            // Ready events stop here and never reach the caller's listener.
            @Override
            public void onAdsReady(String blockId) {
            }

            @Override
            public void onAdsPresent(String blockId) {
                if (splashAdListener != null) {
                    splashAdListener.onAdsPresent(mOurBlockId);
                }
            }

            @Override
            public void onAdSkip(long remainTimeInMillSecond) {
                if (splashAdListener != null) {
                    splashAdListener.onAdSkip(remainTimeInMillSecond);
                }
            }

            @Override
            public void onAdsClick(String blockId) {
                if (splashAdListener != null) {
                    splashAdListener.onAdsClick(mOurBlockId);
                }

            }

            /**
             * 广告关闭，统一按完成状态回调
             */
            @Override
            public void onAdsDismissed(String blockId, ValretixAds.FinishState stat) {
                // The incoming blockId and stat are not used; only the log line and the fixed
                // callback below depend on this event.
                LogUtil.d(TAG, "onAdDismissed");
                if (splashAdListener != null) {
                    splashAdListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
                }
            }

            /**
             * 失败回调
             */
            @Override
            public void onAdsFailure(String blockID, ValretixAdsError valretixAdsError, String msg) {
                if (splashAdListener != null) {
                    splashAdListener.onAdsFailure(mOurBlockId, valretixAdsError, msg);
                }
            }

        };
        // 检验第三方SDK集成情况
        SplashFactory.judgeThirdPartySplashPlatform();
        // Registers the config manager under the same key 4 that getConfigProcessor later looks
        // up.
        AdConfigAnalysis.getInstance().createConfigManager(4);
    }

    /**
     * 解析策略配置
     */
    @SuppressWarnings("unchecked")
    @Override
    public void parseData(Map<String, Object> results) {

        // An empty or null map ends parsing at once; nothing is saved.
        if (results == null || results.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "results config is null");
            }
            return;
        }

        // Each entry is cast without a type check, so a value of the wrong type throws
        // ClassCastException here rather than reporting a failure.
        GlobalConfig globalConfig = (results.get("globalConfig") == null) ? null : (GlobalConfig) results.get("globalConfig");
        List<AppBlockInfo> appBlockIdList = (results.get("appBlockIdList") == null) ? null : (List<AppBlockInfo>) results.get("appBlockIdList");
        List<ThirdPartyAppInfo> thirdPartyAppInfos = (results.get("thirdPartyAppInfo") == null) ? null : (List<ThirdPartyAppInfo>) results.get("thirdPartyAppInfo");
        List<ThirdPartyBlockInfo> thirdPartyBlockInfos = (results.get("thirdBlockList") == null) ? null : (List<ThirdPartyBlockInfo>) results.get("thirdBlockList");
        ServerInfo serverInfo = (results.get("serverInfo") == null) ? null : (ServerInfo) results.get("serverInfo");

        if (globalConfig == null) {
            LogUtil.w(TAG, "global config is null");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "global config is null");
            }
            return;
        }

        // The global config is stored and saved before the block and third-party checks, so a
        // later failure still leaves this new config in memory and in preferences.
        this.mGlobalConfig = globalConfig;
        mGlobalConfig.setAppkey(mAppKey);
        mGlobalConfig.setTimeStamp(System.currentTimeMillis());
        // This saved JSON is what chosePlatformAndShow decodes for "_YS" platforms when
        // mGlobalConfig is still null.
        PrefUtil.putString("splash_global_config", mGlobalConfig.encode(null).toString());
        LogUtil.d(TAG, "new globalConfig-->" + mGlobalConfig.toString());
        // 解析ourBlockId
        if (appBlockIdList == null || appBlockIdList.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "adx config appblockinfo is empty");
            }
            return;
        }

        // Only the first entry is checked, and only for an empty id; the value is not stored, and
        // callbacks keep using mOurBlockId from the constructor.
        String ourBlockId = appBlockIdList.get(0).getOurBlockId();
        if (TextUtils.isEmpty(ourBlockId)) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "adx config appblockinfo blockId is empty");
            }
            return;
        }

        // ThirdpartyInfo为空表示，需要立即终止，保存第三方信息
        if (thirdPartyAppInfos == null || thirdPartyAppInfos.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "3rdPartyInfo is null");
            }
            LogUtil.w(TAG, "third party info is null");
            return;
        }

        JSONArray thirdPartyInfoArray = new JSONArray();
        // Entries with an empty name are dropped. If every entry is dropped, "[]" is saved, which
        // passes the empty-string check in chosePlatformAndShow but then fails there as a parse
        // error.
        for (ThirdPartyAppInfo thirdPartyInfo : thirdPartyAppInfos) {
            if (!TextUtils.isEmpty(thirdPartyInfo.getThirdPartyName())) {
                thirdPartyInfoArray.put(thirdPartyInfo.encode(null));
            }
        }
        PrefUtil.putString("splash_3rdParthInfo", thirdPartyInfoArray.toString());

        // 第三方id列表为空表示，需要立即终止，保存第三方列表
        if (thirdPartyBlockInfos == null || thirdPartyBlockInfos.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "thirdPartyBlockInfos is null");
            }
            LogUtil.w(TAG, "third blockList is null");
            return;
        }
        JSONArray thirdBlockArray = new JSONArray();
        // Entries are kept here on getBlockId. The reading side filters again on getBlockIdName,
        // so an entry can be saved here and still be dropped there.
        for (ThirdPartyBlockInfo thirdPartyBlockInfo : thirdPartyBlockInfos) {
            if (!TextUtils.isEmpty(thirdPartyBlockInfo.getBlockId())) {
                thirdBlockArray.put(thirdPartyBlockInfo.encode(null));
            }
        }
        PrefUtil.putString("splash_3rdBlockList", thirdBlockArray.toString());

        //设置serverinfo
        if (serverInfo != null) {
            PrefUtil.putString("serverInfo", serverInfo.toString());
            if (getConfigProcessor() != null) {
                getConfigProcessor().setServerInfo(serverInfo);
            }
            PrefUtil.putLong("lastUpdateTimestamp", System.currentTimeMillis());
        } else {
            // A missing server info fails only after the third-party info and block list have
            // already been saved.
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "serverInfo is null");
            }
            LogUtil.w(TAG, "serverInfo is null");
            return;
        }
        // 配置解析成功，上报事件
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("02");
        ReportHelper.getInstance().reportSplash(builder);
    }

    @Override
    public void load() {

    }

    @Override
    public void downloadResource(AdData.AdInfo adInfo) {

    }

    @Override
    public void chosePlatformAndShow(AdData.AdInfo adInfo) {
        //解析配置数据，选择平台, 拿到平台码位信息和第三方信息
        String thirdPartyInfoStr = PrefUtil.getString("splash_3rdParthInfo");
        String thirdBlockListStr = PrefUtil.getString("splash_3rdBlockList");
        if (TextUtils.isEmpty(thirdPartyInfoStr)) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "thirdPartyInfoStr is empty");
            }
            return;
        }
        if (TextUtils.isEmpty(thirdBlockListStr)) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "thirdBlockListStr is empty");
            }
            return;
        }
        // 解析为实体类
        ArrayList<ThirdPartyAppInfo> thirdPartyAppInfos = null;
        ArrayList<ThirdPartyBlockInfo> thirdBlockInfos = null;
        // Both arrays are parsed before either list is built, so a malformed string leaves both
        // lists null and falls through to the parse-error failures below.
        try {
            JSONArray thirdPartyInfoArray = new JSONArray(thirdPartyInfoStr);
            JSONArray thirdBlockArray = new JSONArray(thirdBlockListStr);
            if (thirdPartyInfoArray.length() > 0) {
                thirdPartyAppInfos = new ArrayList<>();
                for (int i = 0; i < thirdPartyInfoArray.length(); i++) {
                    // Each app entry is decoded into a new object, so setting its secret later
                    // does not change the saved preference string.
                    ThirdPartyAppInfo thirdPartyAppInfo = new ThirdPartyAppInfo();
                    JSONObject thirdPartyInfoJson = thirdPartyInfoArray.optJSONObject(i);
                    thirdPartyAppInfo.decode(thirdPartyInfoJson);
                    if (!TextUtils.isEmpty(thirdPartyAppInfo.getThirdPartyName())) {
                        thirdPartyAppInfos.add(thirdPartyAppInfo);
                    }
                }
            }
            if (thirdBlockArray.length() > 0) {
                thirdBlockInfos = new ArrayList<>();
                for (int i = 0; i < thirdBlockArray.length(); i++) {
                    ThirdPartyBlockInfo thirdPartyBlockInfo = new ThirdPartyBlockInfo();
                    thirdPartyBlockInfo.decode(thirdBlockArray.optJSONObject(i));
                    if (!TextUtils.isEmpty(thirdPartyBlockInfo.getBlockIdName())) {
                        thirdBlockInfos.add(thirdPartyBlockInfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if ((thirdPartyAppInfos == null || thirdPartyAppInfos.isEmpty())) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "third party info parse error");
            }
            return;
        }

        if (thirdBlockInfos == null || thirdBlockInfos.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "third block info parse error");
            }
            return;
        }

        // Only the first block entry's configs are drawn from; any other entries are ignored.
        List<ThirdPartyBlockInfo.BlockConfig> timeConfigs = thirdBlockInfos.get(0).getConfigs();
        if (timeConfigs == null || timeConfigs.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "List<ThirdPartyBlockInfo.BlockConfig> is empty");
            }
            return;
        }


        ThirdPartyBlockInfo.BlockConfig nextBlockConfig = null;
        // A single config is used as is, whatever its rate.
        if (timeConfigs.size() == 1) {
            nextBlockConfig = timeConfigs.get(0);
        }
        // 计算权重
        if (timeConfigs.size() > 1) {
            // The weights add up. Rates 0.25, 0.25 and 0.5 give 25, 50 and 100. Each sum is
            // multiplied by 100 and cast to int, so 0.333 becomes 33.
            int[] weights = new int[timeConfigs.size()];
            double percentage = 0;
            int currentPercentage = 0;
            for (int i = 0; i < timeConfigs.size(); i++) {
                percentage += timeConfigs.get(i).getRate();
                weights[i] = (int) (100 * percentage);
                currentPercentage = weights[i];
            }

            // The draw is uniform over 0 to the last cumulative weight minus one. With weights 30
            // and 100, values 0 to 29 pick the first config and 30 to 99 pick the second. Rates
            // summing below 0.01 draw nothing, so no config is chosen.
            int randomValue = currentPercentage > 0 ? new Random().nextInt(currentPercentage) : 0;
            // The first weight above the draw wins. A config with rate 0 has the same weight as
            // the one before it, so it can never be chosen.
            for (int i = 0; i < weights.length; i++) {
                if (randomValue < weights[i]) {
                    nextBlockConfig = timeConfigs.get(i);
                    break;
                }
            }
        }
        // The loop does not break. If several app entries share the name, the last one is used,
        // and each match has its secret rewritten.
        ThirdPartyAppInfo nextThirdPartyAppInfo = null;
        if (nextBlockConfig != null && !TextUtils.isEmpty(nextBlockConfig.getThirdPartyName())) {
            for (ThirdPartyAppInfo thirdPartyAppInfo : thirdPartyAppInfos) {
                if (nextBlockConfig.getThirdPartyName().equals(thirdPartyAppInfo.getThirdPartyName())) {
                    nextThirdPartyAppInfo = thirdPartyAppInfo;
                    String appSecret = "";
                    // Platforms whose name ends in "_YS" receive a JSON string instead of the raw
                    // secret. It bundles the secret with the template show time and template URL
                    // from mGlobalConfig, which parseData sets and saves; without parseData on this
                    // instance the saved one is read. If the JSON build fails, the secret becomes
                    // an empty string.
                    if (nextThirdPartyAppInfo.getThirdPartyName().endsWith("_YS")) {
                        try {
                            if (mGlobalConfig == null) {
                                GlobalConfig savedConfig = new GlobalConfig();
                                savedConfig.decode(new JSONObject(PrefUtil.getString("splash_global_config")));
                                mGlobalConfig = savedConfig;
                            }
                            JSONObject secretJson = new JSONObject();
                            secretJson.put("appSecret", nextThirdPartyAppInfo.getThirdPartyAppsecret());
                            secretJson.put("time", mGlobalConfig.getTemplateShowTime());
                            secretJson.put("htmlUrl", mGlobalConfig.getTemplateUrl());
                            appSecret = secretJson.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Other platforms get the raw secret unchanged.
                        appSecret = nextThirdPartyAppInfo.getThirdPartyAppsecret();
                    }
                    nextThirdPartyAppInfo.setThirdPartyAppsecret(appSecret);
                }
            }
        }

        // A matched app entry means nextBlockConfig is non-null. mBlockId is set first because
        // preload and show both read it.
        if (nextThirdPartyAppInfo != null) {
            mBlockId = nextBlockConfig.getThirdBlockId();
            preload(nextThirdPartyAppInfo);
        } else {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "server data is error");
            }
        }
    }

    /**
     * 获取三方平台名称
     */
    public String getPlatformName() {
        return mPlatformName;
    }


    /**
     * Needs mBlockId set by chosePlatformAndShow first. Either the ready callback or the timeout
     * settles preloadFinished, and only ready leads on to show.
     */
    private void preload(final ThirdPartyAppInfo nextThirdPartyAppInfo) {

        this.mPlatformName = nextThirdPartyAppInfo.getThirdPartyName();
        LogUtil.i(TAG, "chosePlatformName-->" + mPlatformName);
        // A null platform fails right away, before any timer is started.
        final BaseSplashPlatform baseSplashPlatform = SplashFactory.createPlatform(nextThirdPartyAppInfo.getThirdPartyName());
        if (baseSplashPlatform == null) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Third party splash platform create failed!!!");
            }
            return;
        }

        // The timer runs on the main looper and is never cancelled. After a success it still
        // fires, but the flag turns it into a no-op.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!preloadFinished) {
                    preloadFinished = true;
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "preload time out");
                    }
                }
            }
        }, TimeUnit.SECONDS.toMillis(3));

        baseSplashPlatform.preload(mActivity, nextThirdPartyAppInfo.getThirdPartyAppkey(), nextThirdPartyAppInfo.getThirdPartyAppsecret(),
                mBlockId, mOurBlockId, new SplashAdListener() {
                    @Override
                    public void onAdsReady(String blockId) {
                        // Only the first ready counts. A ready after the timeout is ignored, and
                        // show is not called.
                        if (!preloadFinished) {
                            preloadFinished = true;
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsReady(blockId);
                            }
                            show(baseSplashPlatform);
                        }
                    }

                    @Override
                    public void onAdsPresent(String blockId) {
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsPresent(blockId);
                        }
                    }

                    @Override
                    public void onAdSkip(long remainTimeInMillSecond) {
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdSkip(remainTimeInMillSecond);
                        }
                    }

                    @Override
                    public void onAdsClick(String blockId) {
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsClick(blockId);
                        }
                    }

                    @Override
                    public void onAdsDismissed(String blockId, ValretixAds.FinishState finishState) {
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsDismissed(blockId, finishState);
                        }
                    }

                    @Override
                    public void onAdsFailure(String blockId, ValretixAdsError valretixAdsError, String message) {
                        // Sets the flag so a later timeout stays silent. The failure is still
                        // passed on even if the timeout already reported one.
                        if (!preloadFinished) {
                            preloadFinished = true;
                        }
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsFailure(blockId, valretixAdsError, message);
                        }
                    }
                });
    }

    /**
     * Called only from the first ready callback in preload.
     */
    private void show(BaseSplashPlatform baseSplashPlatform) {
        // 状态码 2 表示广告已就绪
        if (baseSplashPlatform.getStatusCode(mOurBlockId) == 2) {
            baseSplashPlatform.show(mContainer, mBlockId, mOurBlockId);
        } else {
            // Any status other than 2 is reported as a failure, and nothing is shown.
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "not ready");
            }
        }
    }

    /**
     * The lifecycle hooks do nothing in this strategy.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestory() {

    }

    /**
     * Returns null when no processor is registered under key 4; parseData checks for that before
     * setting the server info.
     */
    private SplashConfigManager getConfigProcessor() {
        if (mSplashConfigManager == null) {
            mSplashConfigManager = (SplashConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(4);
        }
        return mSplashConfigManager;
    }

}
