/*
 * Puts several third-party video ad platforms behind one object. The constructor registers the
 * instance and starts a config sync; when the sync finishes, ads are preloaded on the platforms
 * the config names. isReady checks the block's rate limit, show limit and cache, records the
 * answer in readyStates and starts another preload pass. show first tries a priority config, then
 * falls back to a chosen platform, and hands the block to that platform. The preload listener
 * turns platform callbacks into IValretixAdsListener events and updates show counts. The static
 * lifecycle methods forward activity events to platforms the factory already holds.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.adutil.Exceptions;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.VideoConfigManager;
import com.valretix.factory.VideoFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.video.AdMobVideo;
import com.valretix.platform.video.AliyunVideo;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.platform.video.CentrixLinkVideo;
import com.valretix.platform.video.ChangxianVideo;
import com.valretix.platform.video.DomobVideo;
import com.valretix.platform.video.IronSourceVideo;
import com.valretix.platform.video.KingsoftVideo;
import com.valretix.platform.video.VungleVideo;
import com.valretix.platform.video.YeziVideo;
import com.valretix.platform.video.YoulanVideo;
import com.valretix.platform.video.YumiVideo;
import com.valretix.properties.ClientProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValretixVideoAd {
    private static final String TAG = "ValretixAds_ValretixVideoAd";

    /**
     * PRIORIT and NORMAL are passed through as configKind. They choose which per-platform show-limit
     * key is counted when a video starts.
     */
    private static final int PRIORIT = 1;
    private static final int NORMAL = 2;

    /**
     * Application context from ClientProperties. It is used for network checks, config sync and
     * shared preferences, so it does not hold on to the activity.
     */
    private Context mContext;
    /**
     * The activity passed to the constructor. Preloading and the acceptance tool use it; show
     * instead uses the activity passed to each call.
     */
    private Activity mActivity;
    private IValretixAdsListener mValretixAdsListener;

    /**
     * Filled lazily by getConfigProcessor. Use that method rather than this field, because the
     * field stays null until the first successful lookup.
     */
    private VideoConfigManager mVideoConfigManager;

    /**
     * Platform list from the factory, sent with every config sync.
     */
    private String adList = "";
    private String mAppKey;
    /**
     * Counts isReady calls that found no cache since the last one that did. A single counter
     * serves all blocks, and downloadVideoAd reads it to decide whether to skip priority configs.
     */
    private int retry = 0;
    /**
     * Last isReady answer per our block id. show reads it to decide whether it must check the
     * cache itself.
     */
    private HashMap<String, Boolean> readyStates = new HashMap<>();

    /**
     * Set only at the end of a constructor that got through every check. isReady, show and
     * onMessageReceived do nothing while it is false.
     */
    private boolean isInit = false;

    /**
     * ValretixAds must be initialized before this is built, or the instance stays unusable.
     */
    public ValretixVideoAd(Activity activity, IValretixAdsListener listener) {
        Log.i("ValretixAds_PRODUCT_INFO", "author:Jane Doe email:jane.doe@mail.example version:3.8.0 product:ValretixVideoAd");
        Log.i(TAG, "----------ValretixVideoAd init----------");
        // If the SDK is not initialized, the instance is left with isInit false, so every later
        // call on it returns early.
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return;
        }

        // Only the first instance is stored under "video" in sdkMap. A later instance returns here
        // before setting any field, so it stays unusable.
        if (ClientProperties.sdkMap.containsKey("video")) {
            return;
        }
        ClientProperties.sdkMap.put("video", this);
        if (ValretixAdsConfig.DEV_MODE) {
            //验收日志
            Date date = new Date(System.currentTimeMillis());
            String dateString = ClientProperties.sSimpleDateFormat.format(date);
            AcceptanceTools.getInstance().setInterfaceInfo(dateString + " ValretixVideoAd 初始化\n\n");
        }

        if (activity == null) {
            Exceptions.error("RewardVideo INITIALIZE_FAILED：activity not be null");
            throw new IllegalArgumentException("Activity is expired!");
        } else {
            mActivity = activity;
        }
        mContext = ClientProperties.getApplicationContext();
        mAppKey = ClientProperties.getAppKey();
        mValretixAdsListener = listener;

        // Must be read before syncConfig, which sends this list.
        adList = VideoFactory.getInstance().getPlatformList();

        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("15");
        ReportHelper.getInstance().reportVideo(builder);
        isInit = true;
        // Runs last, after isInit is true, because the sync callback preloads through fields set
        // above.
        syncConfig();
    }

    /**
     * Checks run in order: SDK init, own init, block id, context, network, config manager, block
     * rate, show limit, then cache. Each failing check returns false before the cache is queried.
     * Only a completed check reaches downloadVideoAd, so every full call also starts a new preload
     * pass, whatever the answer.
     */
    public boolean isReady(String ourBlockId) {

        Log.i(TAG, "---------------ValretixVideoAd isReady---------------");

        long start = System.currentTimeMillis();

        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return false;
        }

        if (!isInit) {
            Log.e(TAG, "ValretixVideoAd is not initialized");
            return false;
        }

        if (ValretixAdsConfig.DEV_MODE) {
            //验收日志
            Date date = new Date(System.currentTimeMillis());
            String dateString = ClientProperties.sSimpleDateFormat.format(date);
            AcceptanceTools.getInstance().setInterfaceInfo(dateString + " ValretixVideoAd isReady: " + ourBlockId + "\n\n");
        }

        // Null and "" are both rejected. Either one is still reported with the event type shown.
        if (TextUtils.isEmpty(ourBlockId)) {
            Log.e(TAG, "isReady ourBlockId error");
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1701");
            ReportHelper.getInstance().reportVideo(builder);
            return false;
        }

        if (mContext == null) {
            Log.e(TAG, "getCacheReady context error");
            return false;
        }

        if (!NetworkUtil.isConnected(mContext)) {
            Log.w(TAG, "getCacheReady network connection failed");
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1703");
            ReportHelper.getInstance().reportVideo(builder);
            return false;
        }

        // Null while the config processor for kind 1 cannot be fetched, usually before the first
        // sync has produced it.
        VideoConfigManager videoConfigManager = getConfigProcessor();
        if (videoConfigManager == null) return false;

        if (!videoConfigManager.judgeBlockIsAllowNew(ourBlockId)) {
            Log.w(TAG, "judge block rate not pass");
            return false;
        }
        if (!videoConfigManager.impressionLimitNew(ourBlockId)) {
            Log.w(TAG, "judge block show limit not pass");
            return false;
        }

        // Three consecutive misses leave retry at 3, and a fourth makes it 4. The next
        // downloadVideoAd then preloads the normal configs instead of the priority ones. A hit
        // resets retry to 0.
        boolean isReady = videoConfigManager.getCacheReady(ourBlockId);
        if (!isReady) {
            Log.w(TAG, ourBlockId + " not cache ready");
            retry++;
        } else {
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1700");
            ReportHelper.getInstance().reportVideo(builder);
            retry = 0;
        }

        // Runs after retry is updated, so this pass already sees the new count.
        downloadVideoAd();
        // Stored after the preload pass. show reads this entry to tell whether isReady was called
        // and said yes.
        readyStates.put(ourBlockId, isReady);

        Log.d(TAG, "isReady() " + ourBlockId + " expend " + (System.currentTimeMillis() - start) + "ms");
        return isReady;
    }

    /**
     * If isReady has not answered true for this block, the cache is checked here and show stops
     * silently when nothing is cached. Once past that gate, a missing activity or id, no network,
     * or a reached show limit each sends the listener a dismissal followed by a failure.
     */
    public void show(Activity activity, String blockId) {
        Log.i(TAG, "---------------ValretixVideoAd show---------------");
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return;
        }

        if (!isInit) {
            Log.e(TAG, "ValretixVideoAd is not initialized");
            return;
        }

        if (ValretixAdsConfig.DEV_MODE) {
            //验收日志
            Date date = new Date(System.currentTimeMillis());
            String dateString = ClientProperties.sSimpleDateFormat.format(date);
            AcceptanceTools.getInstance().setInterfaceInfo(dateString + " ValretixVideoAd show: " + blockId + "\n\n");
        }

        // Values only come from isReady's boolean or the false set below, so get never returns
        // null after containsKey. An empty id goes on to the parameter check.
        if (!TextUtils.isEmpty(blockId) && (!readyStates.containsKey(blockId) || !readyStates.get(blockId))) {
            Log.e(TAG, "We strongly recommend calling the getCacheReady method first!");
            // getConfigProcessor is evaluated twice here, but it returns the same cached manager
            // once one has been set.
            boolean isReady = getConfigProcessor() != null && getConfigProcessor().getCacheReady(blockId);
            if (!isReady) return;
        }

        // A null or empty blockId skips the cache gate above and fails here instead, with a
        // listener callback.
        if (activity == null || TextUtils.isEmpty(blockId)) {
            Log.e(TAG, "show param error");
            if (mValretixAdsListener != null) {
                mValretixAdsListener.onAdsDismissed(blockId, ValretixAds.FinishState.ERROR);
                mValretixAdsListener.onAdsFailure(blockId, ValretixAdsError.SHOW_ERROR, "show param error");
            }
            return;
        }

        if (!NetworkUtil.isConnected(mContext)) {
            Log.w(TAG, "network connection failed");
            if (mValretixAdsListener != null) {
                mValretixAdsListener.onAdsDismissed(blockId, ValretixAds.FinishState.ERROR);
                mValretixAdsListener.onAdsFailure(blockId, ValretixAdsError.SHOW_ERROR, "network error");
            }
            return;
        }

        // The same show-limit check isReady applies, repeated because the count may have changed
        // since then.
        if (!checkBlockLimit(blockId)) {
            Log.w(TAG, "over than show limit");
            if (mValretixAdsListener != null) {
                mValretixAdsListener.onAdsDismissed(blockId, ValretixAds.FinishState.SKIPPED);
                mValretixAdsListener.onAdsFailure(blockId, ValretixAdsError.SHOW_ERROR, "show limit over");
            }
            return;
        }

        // A priority config, when the manager chooses one, takes precedence and returns at once.
        // The platform is looked up by the config's platform name and shown with that config's
        // third-party block id.
        ThirdPartyBlockInfo blockInfo = getConfigProcessor().getThirdPartyBlockInfos().get(blockId);
        if (blockInfo != null) {
            ThirdPartyBlockInfo.PrioritBlockConfig prioritConfig = getConfigProcessor().chosePrioritBlockConfig(blockInfo.getPrioritConfig());

            if (prioritConfig != null) {
                BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform(prioritConfig.getThirdPartyName());
                platform.show(activity, prioritConfig.getThirdPartyBlockId(), blockId);
                return;
            }
        }

        // Fallback path: the manager picks a platform for the block. The block's configs are then
        // scanned for entries with the same platform name.
        ThirdPartyAppInfo info = getConfigProcessor().choseLuckyPlatformNew(blockId);
        if (info != null) {
            ThirdPartyBlockInfo blockInfo1 = getConfigProcessor().getThirdPartyBlockInfos().get(blockId);

            if (blockInfo1 != null) {
                if (blockInfo1.getConfigs() == null || blockInfo1.getConfigs().isEmpty()) {
                    Log.e(TAG, "blockInfo.getConfigs() is Empty");
                } else {
                    // Every config whose platform name matches is shown, so a block listing the
                    // same platform twice calls show on it twice. Configs with an empty name are
                    // skipped and logged.
                    for (ThirdPartyBlockInfo.BlockConfig config : blockInfo1.getConfigs()) {
                        if (TextUtils.isEmpty(info.getThirdPartyName()) || TextUtils.isEmpty(config.getThirdPartyName())) {
                            Log.e(TAG, "info.getName is null or config.get3rdName is null");
                            continue;
                        }
                        if (info.getThirdPartyName().equals(config.getThirdPartyName())) {
                            String thirdBlockId = config.getThirdBlockId();
                            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform(info.getThirdPartyName());
                            platform.show(activity, thirdBlockId, blockId);
                        }
                    }
                }
            } else {
                Log.e(TAG, "blockInfo is null");
            }
        } else {
            Log.e(TAG, "info is null");
        }

        // Runs after the fallback path, whatever happened in it, so the next show on this block
        // goes through the cache gate again. The priority path returns before this line and leaves
        // the entry as it was.
        readyStates.put(blockId, false);
    }

    /**
     * 检查广告位的展示次数限制
     */
    private boolean checkBlockLimit(String blockId) {
        // Delegates to the manager's per-block show limit. ShowLimitHelper counts shows in
        // onVideoStarted.
        return getConfigProcessor().impressionLimitNew(blockId);
    }

    /**
     * 请求初始化配置
     */
    private void syncConfig() {
        // The callback receives the response but does not read it. It works from the manager's
        // state: it refreshes the third-party list and then preloads.
        AdConfigRequestListener listener = new AdConfigRequestListener() {
            @Override
            public void onFinished(String response) {

                if (ValretixAdsConfig.DEV_MODE) {
                    AcceptanceTools.getInstance().open(mActivity);
                }

                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("02");
                ReportHelper.getInstance().reportVideo(builder);

                // The list's return value is not used here. The call is made before
                // downloadVideoAd, which reads the manager's platform info.
                getConfigProcessor().getThirdPartyList();

                downloadVideoAd();
            }

        };

        // The 1 here is the same kind that getConfigProcessor asks AdConfigAnalysis for, so the
        // sync fills the manager this class reads.
        AdConfigAnalysis.getInstance().syncConfig(mContext, mAppKey, 1, null, IdsUtil.getChannel(mContext), adList, listener);
    }

    /**
     * Returns true unless a global config is loaded and sets supportNetworkType to 0 while the
     * device is not on Wi-Fi. With no config or no manager, preloading is allowed.
     */
    private boolean checkGlobalEnv() {
        VideoConfigManager manager = getConfigProcessor();
        GlobalConfig config = manager == null ? null : manager.getGlobalConfig();
        if (config != null && config.getSupportNetworkType() == 0 &&
                NetworkUtil.NetworkType.NETWORK_WIFI != NetworkUtil.getNetworkType(mContext)) {
            Log.w(TAG, "Preload does not support the cellular network");
            return false;
        }
        return true;
    }

    /**
     * Preloads either the priority configs or the normal configs, never both in one pass. The
     * normal configs are used when no priority config is waiting, or after more than three
     * consecutive cache misses (retry above 3).
     */
    private void downloadVideoAd() {
        if (!checkGlobalEnv())
            return;

        VideoConfigManager manager = getConfigProcessor();
        if (manager == null) return;

        final Map<String, ThirdPartyAppInfo> thirdPartyAppInfoMap = manager.getThirdPartyAppInfo();
        // Nothing can be preloaded without app info, because each config is resolved to its app
        // info by platform name.
        if (thirdPartyAppInfoMap.isEmpty()) return;

        List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritConfigs = manager.getNotReadyPriorit();
        if (prioritConfigs.isEmpty() || retry > 3) {
            List<ThirdPartyBlockInfo.BlockConfig> notReadyPlatform = manager.getNotReadyPlatformNew();
            if (!notReadyPlatform.isEmpty()) {
                // Each not-ready config is preloaded under NORMAL, so a start on it counts the
                // plain per-platform show key.
                for (ThirdPartyBlockInfo.BlockConfig config : notReadyPlatform) {
                    if (config != null) {
                        String name = config.getThirdPartyName();
                        String thirdPartyBlockId = config.getThirdBlockId();
                        downloadAdResource(thirdPartyAppInfoMap.get(name), thirdPartyBlockId, manager, NORMAL);
                    }
                }
            }
        } else {
            // Priority configs are preloaded under PRIORIT, so a start counts the key with the
            // "priorit" suffix.
            for (ThirdPartyBlockInfo.PrioritBlockConfig config : prioritConfigs) {
                if (config != null) {
                    String name = config.getThirdPartyName();
                    String thirdPartyBlockId = config.getThirdPartyBlockId();
                    downloadAdResource(thirdPartyAppInfoMap.get(name), thirdPartyBlockId, manager, PRIORIT);
                }
            }
        }
    }

    /**
     * configKind is only carried through to the preload listener, where it picks the show-limit key.
     * The platform is created on first use. Status 1 or 2 skips the preload and leaves the
     * platform as it is.
     */
    private void downloadAdResource(ThirdPartyAppInfo info, String thirdPartyBlockId, VideoConfigManager manager, int configKind) {

        // With no block infos at all, no preload starts.
        if (manager.getThirdPartyBlockInfos().isEmpty()) {
            Log.e(TAG, "getBlockInfoMap is null");
            return;
        }
        String platformName = info.getThirdPartyName();
        if (TextUtils.isEmpty(platformName)) {
            Log.e(TAG, "info.getName() is null");
            return;
        }

        // createAdPlatform registers the platform in the factory, so the lookup below finds it.
        BaseVideoPlatform baseVideoPlatform = VideoFactory.getInstance().getPlatform(platformName);
        if (baseVideoPlatform == null) {
            VideoFactory.getInstance().createAdPlatform(platformName);
        }

        // Status 1 or 2 returns before any preload data is built.
        int status = VideoFactory.getInstance().getPlatform(platformName).getStatusCode();
        if (status == 1) return;
        if (status == 2) return;

        String platformPreloadData = "";
        // Platforms whose name ends in "_YS" get a JSON string with appSecret, time and htmlUrl
        // instead of the bare secret. If building the JSON fails, or no global config is loaded,
        // the data stays "" and the preload still goes ahead.
        if (platformName.endsWith("_YS")) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (manager.getGlobalConfig() != null) {
                    jsonObject.put("appSecret", info.getThirdPartyAppsecret());
                    jsonObject.put("time", manager.getGlobalConfig().getTemplateShowTime());
                    jsonObject.put("htmlUrl", manager.getGlobalConfig().getTemplateUrl());
                    platformPreloadData = jsonObject.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Any other platform receives only its app secret as the preload data.
            platformPreloadData = info.getThirdPartyAppsecret();
        }

        // The app key and block id go through unchanged. platformPreloadData is either the JSON
        // string or the bare secret.
        platformPreload(platformName, info.getThirdPartyAppkey(), thirdPartyBlockId, platformPreloadData, configKind);
    }

    /**
     * Preloading needs the activity captured in the constructor. Without it the call does nothing.
     * The listener maps platform events onto IValretixAdsListener.
     */
    private void platformPreload(String platformName, String appKey, String thirdPartyBlockId, String appSecret, final int configKind) {
        // The listener created here is handed to the platform on each preload. It captures
        // configKind, so callbacks for this preload count the show key matching how it was
        // preloaded.
        if (mActivity != null) {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform(platformName);
            platform.preload(mActivity, appKey, thirdPartyBlockId, appSecret, new VideoEventListener() {
                // The block's own show count is updated first, then one per-platform key. For a
                // platform id "P", PRIORIT counts "videoPpriorit" and NORMAL counts "videoP". The
                // config is then synced again, which preloads once more when the sync finishes.
                @Override
                public void onVideoStarted(String ourBlockId, String thirdPartId) {
                    if (mValretixAdsListener != null) {
                        mValretixAdsListener.onAdsPresent(ourBlockId);
                    }
                    ShowLimitHelper.updateShowLimit(ourBlockId);

                    if (configKind == PRIORIT) {
                        ShowLimitHelper.updateShowLimit("video" + thirdPartId + "priorit");
                    } else {
                        ShowLimitHelper.updateShowLimit("video" + thirdPartId);
                    }

                    //开始播放时重新同步配置
                    syncConfig();
                }

                // A finished video is reported only as a dismissal: COMPLETED when watched to the
                // end, SKIPPED otherwise.
                @Override
                public void onVideoFinished(String ourBlockId, boolean completed) {
                    if (mValretixAdsListener != null) {
                        if (completed) {
                            mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.COMPLETED);
                        } else {
                            mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.SKIPPED);
                        }
                    }
                }

                @Override
                public void onVideoReady(String ourBlockId) {
                    if (mValretixAdsListener != null) {
                        mValretixAdsListener.onAdsReady(ourBlockId);
                    }
                }

                // The platform's error and message are dropped. The listener always gets
                // INTERNAL_ERROR with "video error".
                @Override
                public void onVideoFailed(String ourBlockId, ValretixAdsError error, String thirdPlatformMessage) {
                    if (mValretixAdsListener != null) {
                        mValretixAdsListener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "video error");
                    }
                }

                // A playback failure is reported as an ERROR dismissal with no matching
                // onAdsFailure.
                @Override
                public void onPlayFailed(String ourBlockId) {
                    if (mValretixAdsListener != null) {
                        mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.ERROR);
                    }
                }

                @Override
                public void onVideoClick(String ourBlockId) {
                    if (mValretixAdsListener != null) {
                        mValretixAdsListener.onAdsClick(ourBlockId);
                    }
                }
            });
        }
    }

    /**
     * Only a connectivity-change action with a live connection does anything. Other actions, or a
     * change that leaves the device offline, are ignored after the init and null checks.
     */
    public void onMessageReceived(String act) {

        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds onMessageReceived is not initialized");
            return;
        }

        if (!isInit) {
            Log.e(TAG, "ValretixVideoAd onMessageReceived is not initialized");
            return;
        }
        if (act == null) {
            Log.w(TAG, "onMessageReceived params error!!!");
            return;
        }

        if (act.equals("android.net.conn.CONNECTIVITY_CHANGE")
                && NetworkUtil.isConnected(mContext)) {
            // When a global config is stored and the manager already has app block info,
            // preloading can go ahead on the existing config. Otherwise a full sync runs, and its
            // callback preloads.
            if (!TextUtils.isEmpty(getGlobalConfig())
                    && getConfigProcessor() != null
                    && getConfigProcessor().getAppBlockInfo() != null) {
                LogUtil.i(TAG, "Have network, have config, downloadVideoAd");
                getConfigProcessor().getThirdPartyList();
                downloadVideoAd();
            } else {
                LogUtil.i(TAG, "Have network, syncConfig");
                syncConfig();
            }
        }

    }

    /**
     * If the lookup or the cast throws, the field stays null and the next call tries again, so
     * callers must handle null until a config processor exists.
     */
    private VideoConfigManager getConfigProcessor() {
        if (mVideoConfigManager == null) {
            try {
                mVideoConfigManager = (VideoConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mVideoConfigManager;
    }

    /**
     * Reads the global config the SDK stores under "ValretixAds" / "video_global_config". Only
     * emptiness is checked by the caller.
     */
    private String getGlobalConfig() {
        if (mContext == null) {
            return null;
        }
        // A missing key returns "", and a missing context returns null above. TextUtils.isEmpty in
        // the caller treats both as no config.
        SharedPreferences prefs = mContext.getSharedPreferences("ValretixAds", Context.MODE_PRIVATE);
        return prefs.getString("video_global_config", "");
    }

    /**
     * Each platform sits in its own try block, so an exception from one does not stop the rest. A
     * platform the factory has not created returns null and is skipped.
     */
    public static void onResume() {
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Yumi");
            if (platform != null) {
                ((YumiVideo) platform).onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Vungle");
            if (platform != null) {
                ((VungleVideo) platform).onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("CentrixLink");
            if (platform != null) {
                ((CentrixLinkVideo) platform).onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Yezi");
            if (platform != null) {
                ((YeziVideo) platform).onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Youlan");
            if (platform != null) {
                ((YoulanVideo) platform).onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Aliyun");
            if (platform != null) {
                ((AliyunVideo) platform).onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The factory key "Supersonic" is held as an IronSourceVideo, so the cast uses that
            // class.
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Supersonic");
            if (platform != null) {
                ((IronSourceVideo) platform).onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("AdMob");
            if (platform != null) {
                ((AdMobVideo) platform).onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Kingsoft");
            if (platform != null) {
                ((KingsoftVideo) platform).onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as onResume: one try block per platform, and platforms the factory has not
     * created are skipped.
     */
    public static void onPause() {
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Yumi");
            if (platform != null) {
                ((YumiVideo) platform).onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Vungle");
            if (platform != null) {
                ((VungleVideo) platform).onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("CentrixLink");
            if (platform != null) {
                ((CentrixLinkVideo) platform).onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Yezi");
            if (platform != null) {
                ((YeziVideo) platform).onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Youlan");
            if (platform != null) {
                ((YoulanVideo) platform).onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Supersonic");
            if (platform != null) {
                ((IronSourceVideo) platform).onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("AdMob");
            if (platform != null) {
                ((AdMobVideo) platform).onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Kingsoft");
            if (platform != null) {
                ((KingsoftVideo) platform).onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onStart and onStop forward nothing. They exist so callers can wire every lifecycle event the
     * same way.
     */
    public static void onStart() {
    }

    public static void onStop() {
    }

    /**
     * Static and per process. It only forwards to platforms the factory already holds and does not
     * reset any ValretixVideoAd instance.
     */
    public static void onDestroy() {
        // Each platform sits in its own try block, so one failing teardown does not skip the
        // others. Yumi and AdMob expose their teardown as onDestory.
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Yumi");
            if (platform != null) {
                ((YumiVideo) platform).onDestory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Vungle");
            if (platform != null) {
                ((VungleVideo) platform).onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Domob");
            if (platform != null) {
                ((DomobVideo) platform).onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("CentrixLink");
            if (platform != null) {
                ((CentrixLinkVideo) platform).onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Changxian");
            if (platform != null) {
                ((ChangxianVideo) platform).onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Yezi");
            if (platform != null) {
                ((YeziVideo) platform).onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Youlan");
            if (platform != null) {
                ((YoulanVideo) platform).onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("AdMob");
            if (platform != null) {
                ((AdMobVideo) platform).onDestory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform("Kingsoft");
            if (platform != null) {
                ((KingsoftVideo) platform).onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
