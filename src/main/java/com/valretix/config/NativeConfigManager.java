/*
 * Holds the native-ad configuration for one of our block ids and uses it to decide whether a block
 * may show and which third-party platform serves it. The setters store global, app-block,
 * third-party-app and third-party-block data; the list setters build their maps only on the first
 * non-empty call, and the block setter also syncs show-limit counters under the same keys that the
 * selection methods read later. The getNotReady methods create missing platforms through
 * NativeFactory and list every config whose platform is not at status code 2, which each check
 * here treats as ready. Display then goes through judgeBlockIsAllow, impressionLimit,
 * getCacheReady, and chosePrioritBlockConfig or choseLuckyPlatform; the last two record
 * per-platform readiness as JSON for getReadyPlatforms.
 */
package com.valretix.config;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ShowLimit;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.common.utils.PrefUtil;
import com.valretix.factory.NativeFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.platform.nativead.BaseNativePlatform;
import com.valretix.properties.ClientProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeConfigManager extends ConfigProcessor {

    private static final String TAG = "ValretixAds_NativeConfigManager";
    /**
     * Our block id. It suffixes the preference key of the persisted global config and is the block
     * id sent in impressionLimit's report, so set it before those calls if they should use it.
     */
    private String mOurBlockId = "";
    /**
     * Keyed by third-party block id, filled once by setThirdPartyBlockInfos; every selection and
     * readiness method reads from it.
     */
    private Map<String, ThirdPartyBlockInfo> mThirdPartyBlockInfoMap;
    /**
     * Keyed by our block id; impressionLimit and judgeBlockIsAllow look blocks up here.
     */
    private Map<String, AppBlockInfo> mAppBlockInfoMap;
    /**
     * Keyed by third-party name; choseLuckyPlatform maps configs to their app info through it.
     */
    private Map<String, ThirdPartyAppInfo> mThirdPartyAppInfoMap;
    private ServerInfo mServerInfo;
    private GlobalConfig mGlobalConfig;
    private AdData mAdData;
    /**
     * JSON object text mapping each examined third-party name to "true" or "false" readiness,
     * overwritten by the chose methods as described there.
     */
    private String readyPlatformsJson = "";

    @Override
    public void setAdData(AdData data) {
        // A null argument is ignored, so earlier ad data stays in place.
        if (data == null){
            return;
        }
        mAdData = data;
    }

    @Override
    public AdData getAdData() {
        return mAdData;
    }

    @Override
    public void setGlobalConfig(GlobalConfig globalConfig) {
        // Null is ignored; otherwise the object is normalized in place before it is persisted.
        if (globalConfig == null) {
            return;
        }
        globalConfig.setAppkey(ClientProperties.getAppKey());
        int type = globalConfig.getSupportNetworkType();
        // A network type outside 0..1 is replaced by 1, so a value of 5 is stored as 1.
        if (type < 0 || type > 1) {
            globalConfig.setSupportNetworkType(1);
        }
        // The life cycle has a floor of 30 * 60 * 1000 = 1,800,000 ms (30 minutes); a value of
        // 600,000 is raised to 1,800,000.
        if (globalConfig.getLifeCycle() < 30 * 60 * 1000) {
            globalConfig.setLifeCycle(30 * 60 * 1000);
        }
        globalConfig.setTimeStamp(System.currentTimeMillis());
        // The key is "native_global_config" followed by mOurBlockId, so each of our block ids
        // keeps its own stored copy.
        PrefUtil.putString("native_global_config" + mOurBlockId, globalConfig.encode(null).toString());// 持久化globalConfig
        Log.d(TAG, "new globalConfig-->" + globalConfig.toString());

        // Only the first config is kept in memory; later calls still persist and log theirs but
        // leave mGlobalConfig unchanged.
        if (mGlobalConfig == null) {
            mGlobalConfig = globalConfig;
        }
    }

    @Override
    public GlobalConfig getGlobalConfig() {
        return mGlobalConfig;
    }

    @Override
    public void setAppBlockInfos(List<AppBlockInfo> appBlockInfos) {
        // The list must be non-null. An empty list returns early, so a later non-empty list can
        // still build the map.
        if (appBlockInfos.isEmpty()) {
            return;
        }
        // The map is built only once, and later calls are ignored even with different data.
        // Entries with an empty id are skipped, and a repeated id keeps the last entry.
        if (mAppBlockInfoMap == null) {
            mAppBlockInfoMap = new HashMap<>();
            for (AppBlockInfo info : appBlockInfos) {
                if (!TextUtils.isEmpty(info.getOurBlockId())) {
                    mAppBlockInfoMap.put(info.getOurBlockId(), info);
                }
            }
            Log.d(TAG, "AppBlockInfoMap-->" + mAppBlockInfoMap.toString());
        }
    }

    @Override
    public Map<String, AppBlockInfo> getAppBlockInfo() {
        return mAppBlockInfoMap;
    }

    @Override
    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> appInfos) {
        // Same rules as setAppBlockInfos, keyed by third-party name.
        if (appInfos.isEmpty()) {
            return;
        }
        if (mThirdPartyAppInfoMap == null) {
            mThirdPartyAppInfoMap = new HashMap<>();
            for (ThirdPartyAppInfo appInfo : appInfos) {
                if (!TextUtils.isEmpty(appInfo.getThirdPartyName())) {
                    mThirdPartyAppInfoMap.put(appInfo.getThirdPartyName(), appInfo);
                }
            }
            Log.d(TAG, "ThirdInfoMap-->" + mThirdPartyAppInfoMap.toString());
        }
    }

    @Override
    public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        return mThirdPartyAppInfoMap;
    }

    @Override
    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> blockInfos) {
        if (blockInfos.isEmpty()) {
            return;
        }
        // Built only once. Besides filling the map, each block's show-limit counters are synced
        // under the keys that later reads use.
        if (mThirdPartyBlockInfoMap == null) {
            mThirdPartyBlockInfoMap = new HashMap<>();
            for (ThirdPartyBlockInfo info : blockInfos) {
                if (!TextUtils.isEmpty(info.getBlockId())) {
                    mThirdPartyBlockInfoMap.put(info.getBlockId(), info);
                }

                // 同步优先配置展示次数
                ShowLimitHelper.syncShowLimit(info.getBlockId());
                List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs = info.getPrioritConfig();
                if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                        if (prioritBlockConfig == null){
                            continue;
                        }
                        // Priority counters use "native" + name + "priorit"; a platform named abc
                        // gets "nativeabcpriorit", separate from its normal-config counter.
                        ShowLimitHelper.syncShowLimit("native" + prioritBlockConfig.getThirdPartyName()+"priorit");
                    }
                }

                // 同步后续配置展示次数
                List<ThirdPartyBlockInfo.BlockConfig> configs = info.getConfigs();
                if (configs != null && !configs.isEmpty()){
                    for (ThirdPartyBlockInfo.BlockConfig config  : configs) {
                        if (config == null){
                            continue;
                        }
                        // Normal counters use "native" + name, the key that choseLuckyPlatform and
                        // getCacheReady read.
                        ShowLimitHelper.syncShowLimit("native" + config.getThirdPartyName());
                    }
                }
            }

            Log.d(TAG, "third blockInfoMap-->" + mThirdPartyBlockInfoMap.toString());
        }
    }

    @Override
    public Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return mThirdPartyBlockInfoMap;
    }

    @Override
    public void setServerInfo(ServerInfo serverInfo) {
        // Only the first non-null server info is kept.
        if (serverInfo != null && mServerInfo == null) {
            mServerInfo = serverInfo;
        }
    }

    @Override
    public ServerInfo getServerInfo() {
        return mServerInfo;
    }

    /**
     * 获取未加载优先配置模块
     */
    public List<PrioritPlatformBean> getNotReadyPriorit() {
        // Walks every third-party block and collects its priority configs whose platform is not
        // ready, so the caller knows what still has to load.
        List<PrioritPlatformBean> prioritPlatformBeans = new ArrayList<>();
        if (mThirdPartyBlockInfoMap != null && !mThirdPartyBlockInfoMap.isEmpty()) {
                Set<String> blockIds = mThirdPartyBlockInfoMap.keySet();
                for (String blockId : blockIds) {

                    ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdPartyBlockInfoMap.get(blockId);
                    List<ThirdPartyBlockInfo.PrioritBlockConfig> noReadyList = new ArrayList<>();
                    List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigList = thirdPartyBlockInfo.getPrioritConfig();
                    if (prioritBlockConfigList != null && !prioritBlockConfigList.isEmpty()) {
                        for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigList) {
                            if (!TextUtils.isEmpty(prioritBlockConfig.getThirdPartyName())) {
                                String thirdName = prioritBlockConfig.getThirdPartyName();
                                // Platforms are looked up per block id and third-party name, so
                                // the same platform name under two blocks is two separate
                                // instances.
                                BaseNativePlatform baseNativePlatform = NativeFactory.getPlatform(thirdPartyBlockInfo.getBlockId(), thirdName);
                                if (baseNativePlatform != null) {
                                    // A platform that exists but is not at status 2 is listed as
                                    // not ready.
                                    if (baseNativePlatform.getStatusCode("") != 2) {
                                        // The contains check relies on the config's equals to skip
                                        // a config repeated in the list.
                                        if (!noReadyList.contains(prioritBlockConfig)) {
                                            noReadyList.add(prioritBlockConfig);
                                        }
                                    }
                                } else {
                                    // A missing platform is created here and listed as not ready
                                    // without checking its status, so a first call lists every
                                    // named config.
                                    NativeFactory.createPlatform(thirdPartyBlockInfo.getBlockId(), thirdName);
                                    if (!noReadyList.contains(prioritBlockConfig)) {
                                        noReadyList.add(prioritBlockConfig);
                                    }
                                }
                            }
                        }
                    }
                    // A block whose priority configs are all ready, or that has none, gets no
                    // bean; an empty result therefore means nothing is left to load.
                    if (!noReadyList.isEmpty()) {
                        PrioritPlatformBean prioritPlatformBean = new PrioritPlatformBean();
                        prioritPlatformBean.setOurBlockId(thirdPartyBlockInfo.getBlockId());
                        prioritPlatformBean.setList(noReadyList);
                        prioritPlatformBeans.add(prioritPlatformBean);
                    }
                }
        } else {
            Log.e(TAG, "Third map is isEmpty");
        }
        return prioritPlatformBeans;
    }

    /**
     * 获取未加载普通配置模块
     */
    public List<NormalPlatformBean> getNotReadyNormal() {
        // Mirrors getNotReadyPriorit for the normal configs, including creating missing platforms.
        List<NormalPlatformBean> configList = new ArrayList<>();
        if (mThirdPartyBlockInfoMap != null && !mThirdPartyBlockInfoMap.isEmpty()) {
                Set<String> blockIds = mThirdPartyBlockInfoMap.keySet();
                for (String blockId : blockIds) {

                    ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdPartyBlockInfoMap.get(blockId);
                    List<ThirdPartyBlockInfo.BlockConfig> noReadyList = new ArrayList<>();
                    List<ThirdPartyBlockInfo.BlockConfig> blockConfigList = thirdPartyBlockInfo.getConfigs();
                    if (blockConfigList != null && !blockConfigList.isEmpty()) {
                        for (ThirdPartyBlockInfo.BlockConfig blockConfig : blockConfigList) {
                            if (!TextUtils.isEmpty(blockConfig.getThirdPartyName())) {
                                String thirdName = blockConfig.getThirdPartyName();
                                BaseNativePlatform baseNativePlatform = NativeFactory.getPlatform(thirdPartyBlockInfo.getBlockId(), thirdName);
                                if (baseNativePlatform != null) {
                                    if (baseNativePlatform.getStatusCode("") != 2) {
                                        if (!noReadyList.contains(blockConfig)) {
                                            noReadyList.add(blockConfig);
                                        }
                                    }
                                } else {
                                    // As in the priority case, a newly created platform is listed
                                    // as not ready.
                                    NativeFactory.createPlatform(thirdPartyBlockInfo.getBlockId(), thirdName);
                                    if (!noReadyList.contains(blockConfig)) {
                                        noReadyList.add(blockConfig);
                                    }
                                }
                            }
                        }
                    }
                    if (!noReadyList.isEmpty()) {
                        NormalPlatformBean normalPlatformBean = new NormalPlatformBean();
                        normalPlatformBean.setOurBlockId(thirdPartyBlockInfo.getBlockId());
                        normalPlatformBean.setList(noReadyList);
                        configList.add(normalPlatformBean);
                    }

                }
        } else {
            Log.e(TAG, "Third map is isEmpty");
        }
        return configList;
    }

    /**
     * 此方法判断模块是否限制展示 true 继续展示 false 停止展示
     *
     * @param gameBlockId
     */
    @SuppressLint("LongLogTag")
    public boolean impressionLimit(String gameBlockId) {

        // An empty id is treated as limited, and the block is not shown.
        if (TextUtils.isEmpty(gameBlockId)) {
            Log.e(TAG, "blockId is null");
            return false;
        }

        ShowLimit showLimit = ShowLimitHelper.getShowLimit(gameBlockId);
        Log.d(TAG, "showLimit-->" + showLimit);

        // A missing counter, map or block entry also returns false.
        if (showLimit == null || mAppBlockInfoMap == null || mAppBlockInfoMap.isEmpty()) {
            return false;
        }

        AppBlockInfo appBlockInfo = mAppBlockInfoMap.get(gameBlockId);
        if (appBlockInfo == null) {
            return false;
        }

        int impressionNum;
        try {
            Log.i(TAG, "impression: " + showLimit.getImpression() + " showLimit：" + appBlockInfo.getShowLimit());
            // A show limit of "0" means unlimited.
            if ("0".equals(appBlockInfo.getShowLimit())) {
                return true;
            }
            // With a limit of "3", impressions 0 to 2 return true; at 3 the report below is sent
            // and false is returned.
            impressionNum = Integer.valueOf(appBlockInfo.getShowLimit());
            if (showLimit.getImpression() < impressionNum) {
                return true;
            }
            // 超过限定数上报
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setBlockId(mOurBlockId)
                    .setEventType("1704");
            // The report uses mOurBlockId rather than gameBlockId.
            ReportHelper.getInstance()
                    .reportNative(builder);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 判断模块是否被允许展示
     *
     * @param blockId OurBlockId 我方广告位id
     * @return true 模块可以展示，如果为false停止展示后续平台
     */
    public boolean judgeBlockIsAllow(String blockId) {

        // An empty id, a missing map or a block without our block id returns false without any
        // report.
        if (TextUtils.isEmpty(blockId) || mAppBlockInfoMap == null || mAppBlockInfoMap.isEmpty()) {
            return false;
        }

        AppBlockInfo appBlockInfo = mAppBlockInfoMap.get(blockId);
        if (appBlockInfo == null || TextUtils.isEmpty(appBlockInfo.getOurBlockId())) {
            return false;
        }
        // The block's rate is sampled once per call, so repeated calls can give different answers.
        boolean result = random(appBlockInfo.getRate());
        if (!result) {
            // 未被允许展示
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setBlockId(blockId)
                    .setEventType("1705");
            // A report is sent only on a sampled denial, not on the early returns above.
            ReportHelper.getInstance()
                    .reportNative(builder);
        }
        return result;
    }

    /**
     * 概率判断为真
     *
     * @param rate
     */
    private static boolean random(double rate) {
        // A rate of exactly 1.0 skips sampling.
        if (rate == 1.0) {
            return true;
        }
        if (rate <= 0 && rate > 1) {
            return false;
        }
        // The rate is truncated to whole percent. With 0.35, percent is 35 and nextInt(100) gives
        // 0..99, so 35 of 100 outcomes pass. A rate of 0 never passes, and 1.5 (percent 150)
        // always does.
        int percent = (int) (rate * 100);
        return new Random().nextInt(100) < percent;
    }

    /**
     * 按index值选择一个已就绪的平台，index值小的排在前面被选中，数组顺序不一定
     *
     * @param prioritBlockConfigList
     */
    public ThirdPartyBlockInfo.PrioritBlockConfig chosePrioritBlockConfig(String blockId, List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigList) {

        // A null or empty list yields null, and readyPlatformsJson is left untouched in that case.
        if (prioritBlockConfigList == null || prioritBlockConfigList.isEmpty()) {
            return null;
        }
        List<ThirdPartyBlockInfo.PrioritBlockConfig> temporaryList = new ArrayList<>();
        BaseNativePlatform platform;
        JSONObject readyMap = new JSONObject();
        for (ThirdPartyBlockInfo.PrioritBlockConfig config : prioritBlockConfigList) {
            String thirdPartyName = config.getThirdPartyName();
            if (TextUtils.isEmpty(thirdPartyName)) {
                continue;
            }
            // Configs with an empty name or without a platform are skipped and do not appear in
            // readyMap.
            platform = NativeFactory.getPlatform(blockId, thirdPartyName);
            if (platform == null) {
                continue;
            }
            try {

                // A show number of 0 means no cap.
                if (config.getShowNumber() != 0) {
                    ShowLimit showLimit = ShowLimitHelper.getShowLimit("native" + thirdPartyName+"priorit");
                    // A capped config is skipped before its readiness is recorded, so it is absent
                    // from the JSON.
                    if (showLimit.getImpression() >= config.getShowNumber()) {
                        continue;
                    }
                }
                // Only platforms at status 2 become candidates; the others are recorded as
                // "false".
                if (platform.getStatusCode("") == 2) {
                    temporaryList.add(config);
                    try {
                        readyMap.put(thirdPartyName, "true");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        readyMap.put(thirdPartyName, "false");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        //获取准备就绪的平台
        readyPlatformsJson = readyMap.toString();

        if (temporaryList.size() > 0) {
            try {
                // Sorts by ascending index; Collections.sort is stable, so equal indexes keep
                // their list order. Indexes 3, 1 and 2 yield the index-1 config.
                Collections.sort(temporaryList, new Comparator<ThirdPartyBlockInfo.PrioritBlockConfig>() {
                    @Override
                    public int compare(ThirdPartyBlockInfo.PrioritBlockConfig lhs, ThirdPartyBlockInfo.PrioritBlockConfig rhs) {
                        if (lhs.getIndex() > rhs.getIndex()) {
                            return 1;
                        } else if (lhs.getIndex() == rhs.getIndex()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return temporaryList.get(0);
        } else {
            return null;
        }
    }

    /**
     * 按概率选择一个模块
     */
    @SuppressLint("LongLogTag")
    public ThirdPartyAppInfo choseLuckyPlatform(String sdkBlockId) {

        // All three maps must be present. mAppBlockInfoMap is checked here but not used for the
        // choice.
        if(TextUtils.isEmpty(sdkBlockId)
                || mThirdPartyBlockInfoMap == null
                || mAppBlockInfoMap == null || mAppBlockInfoMap.isEmpty()
                || mThirdPartyBlockInfoMap == null || mThirdPartyBlockInfoMap.isEmpty()) {
            return null;
        }

        //存储符合条件的三方平台
        List<ThirdPartyAppInfo> temporaryList = new ArrayList<>();
        BaseNativePlatform platform;
        JSONObject readyMap = new JSONObject();
        ThirdPartyBlockInfo info = mThirdPartyBlockInfoMap.get(sdkBlockId);

        //检查是否有参与对象
        if (info == null) {
            Log.w(TAG, sdkBlockId + " not in blockinfo map ");
            return null;
        }
        if (info.getConfigs() != null && !info.getConfigs().isEmpty()) {
            // The two counters decide which failure report is sent below. Configs without a
            // platform raise neither counter.
            int notReadyCount = 0;
            int moreThanExceed = 0;
            for (ThirdPartyBlockInfo.BlockConfig config : info.getConfigs()) {
                platform = NativeFactory.getPlatform(sdkBlockId, config.getThirdPartyName());
                if (platform == null) {
                    continue;
                }
                try {

                    if (config.getShowNumber() != 0) {
                        ShowLimit showLimit = ShowLimitHelper.getShowLimit("native" + config.getThirdPartyName());
                        // Impressions are read from the "native" + name counter synced in
                        // setThirdPartyBlockInfos.
                        if (showLimit.getImpression() >= config.getShowNumber()) {
                            moreThanExceed++;
                            continue;
                        }
                    }
                    //只有准备就绪的平台才进行概率计算
                    if (platform.getStatusCode("") == 2) {
                        // The candidate is the app info looked up by the config's third-party
                        // name.
                        temporaryList.add(mThirdPartyAppInfoMap.get(config.getThirdPartyName()));
                        try {
                            readyMap.put(config.getThirdPartyName(), "true");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            readyMap.put(config.getThirdPartyName(), "false");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        notReadyCount++;
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // Sends a report only when every config is not ready. With three configs, one capped
            // and two not ready, neither report fires and selection continues with an empty
            // candidate list, which returns null.
            if (notReadyCount == info.getConfigs().size()) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setBlockId(sdkBlockId)
                        .setEventType("1702");
                ReportHelper.getInstance()
                        .reportNative(builder);
                return null;
            } else if (moreThanExceed == info.getConfigs().size()) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setBlockId(sdkBlockId)
                        .setEventType("1706");
                ReportHelper.getInstance()
                        .reportNative(builder);
                return null;
            }
        } else {
            Log.w(TAG, sdkBlockId + " getConfigs is null");
        }

        //选择一个后续配置模块
        ThirdPartyBlockInfo.BlockConfig blockConfig = choseThirdPartyBlockConfig(temporaryList, mThirdPartyBlockInfoMap.get(sdkBlockId).getConfigs());
        //如果没有符合条件的后续模块
        if (blockConfig == null) {
            // No config was chosen, so readyPlatformsJson keeps its previous value.
            return null;
        }

        //后续三方平台
        ThirdPartyAppInfo thirdPartyAppInfo = mThirdPartyAppInfoMap.get(blockConfig.getThirdPartyName());
        // The readiness JSON is stored only when a platform is actually returned.
        if (thirdPartyAppInfo != null && !TextUtils.isEmpty(thirdPartyAppInfo.getThirdPartyName())) {
            Log.d(TAG, "choseThirdPartyPlatform：" + thirdPartyAppInfo.getThirdPartyName());
            this.readyPlatformsJson = readyMap.toString();
            return thirdPartyAppInfo;
        }
        return null;
    }

    /**
     * 根据阈值概率选择一个融合广告中的一个平台
     */
    private ThirdPartyBlockInfo.BlockConfig choseThirdPartyBlockConfig(List<ThirdPartyAppInfo> temporaryList, List<ThirdPartyBlockInfo.BlockConfig> blockConfigList) {

        // At least one ready candidate is required.
        if (temporaryList == null || temporaryList.isEmpty()) {
            return null;
        }

        if (blockConfigList == null || blockConfigList.isEmpty()) {
            return null;
        } else if (blockConfigList.size() == 1) {
            return blockConfigList.get(0);
        }
        //存储符合条件的后续平台
        List<ThirdPartyBlockInfo.BlockConfig> candidateConfigs = new ArrayList<>();

        // Names match case-insensitively, and a config is added once for each matching candidate.
        for (ThirdPartyBlockInfo.BlockConfig blockConfig : blockConfigList) {
            for (ThirdPartyAppInfo info : temporaryList) {
                if (info.getThirdPartyName().equalsIgnoreCase(blockConfig.getThirdPartyName())) {
                    candidateConfigs.add(blockConfig);
                }
            }
        }

        try {
            int[] arrProbability = new int[candidateConfigs.size()];
            int sum = 0;
            double probability = 0;
            int len = candidateConfigs.size();
            // Builds cumulative percent thresholds. Rates 0.2 and 0.5 give [20, 70] with sum 70,
            // so num in 0..69 picks the first config when below 20 (20 of 70) and otherwise the
            // second.
            for (int i = 0; i < len; i++) {
                probability += candidateConfigs.get(i).getRate();
                arrProbability[i] = (int) (probability * 100);
                sum = arrProbability[i];
            }
            Random random = new Random();
            // A sum of 0 makes nextInt throw IllegalArgumentException; the catch below turns that
            // into null.
            int num = random.nextInt(sum);
            for (int i = 0; i < arrProbability.length; i++) {
                if (num < arrProbability[i]) {
                    return candidateConfigs.get(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取是否有模块准备就绪
     *
     * @param gameBlockId
     */
    public boolean getCacheReady(String gameBlockId) {

        // Any early false here sends no report.
        if (TextUtils.isEmpty(gameBlockId)) {
            return false;
        } else if (mThirdPartyBlockInfoMap == null || mThirdPartyBlockInfoMap.isEmpty()) {
            Log.e(TAG, "blockInfoMap is null");
            return false;
        }

        ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdPartyBlockInfoMap.get(gameBlockId);
        if (thirdPartyBlockInfo == null) {
            Log.d(TAG, "blockInfomap doesn't have this gameBlockId");
            return false;
        }

        //有优先配置模块，优先选择优先配置模块
        List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigList = thirdPartyBlockInfo.getPrioritConfig();
        // Priority configs are checked first; any ready one that is uncapped or under its cap
        // returns true at once.
        if (prioritBlockConfigList != null && !prioritBlockConfigList.isEmpty()) {
            for (ThirdPartyBlockInfo.PrioritBlockConfig config : prioritBlockConfigList) {
                String thirdPartyName = config.getThirdPartyName();
                if (TextUtils.isEmpty(thirdPartyName)) {
                    continue;
                }
                BaseNativePlatform nativePlatform = NativeFactory.getPlatform(gameBlockId, thirdPartyName);

                //根据数据判断是否准备就绪
                if (nativePlatform != null && nativePlatform.getStatusCode("") == 2) {
                    //不限展示的情况
                    if (config.getShowNumber() == 0) {
                        return true;
                    }
                    try {
                        // Priority caps use the "native" + name + "priorit" counter.
                        ShowLimit showLimit = ShowLimitHelper.getShowLimit("native" + thirdPartyName+"priorit");
                        if (showLimit != null) {
                            if (showLimit.getImpression() < config.getShowNumber()) {
                                return true;
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //后续普通平台
        List<ThirdPartyBlockInfo.BlockConfig> blockConfigList = thirdPartyBlockInfo.getConfigs();
        // Counts normal configs that are ready but capped or lack a counter.
        int moreThanExceed = 0;
        if (blockConfigList != null && !blockConfigList.isEmpty()) {
            for (ThirdPartyBlockInfo.BlockConfig config : blockConfigList) {
                String thirdPartyName = config.getThirdPartyName();
                if (TextUtils.isEmpty(thirdPartyName)) {
                    Log.e(TAG, "blockId：" + gameBlockId + "  config Third name is null");
                    continue;
                }
                BaseNativePlatform nativePlatform = NativeFactory.getPlatform(gameBlockId, thirdPartyName);

                //根据数据判断是否准备就绪
                if (nativePlatform != null && nativePlatform.getStatusCode("") == 2) {
                    //不限展示的情况
                    if (config.getShowNumber() == 0) {
                        return true;
                    }
                    ShowLimit showLimit = ShowLimitHelper.getShowLimit("native" + thirdPartyName);
                    if (showLimit != null) {
                        if (showLimit.getImpression() < config.getShowNumber()) {
                            Log.i(TAG, config.getThirdPartyName() + " is ready");
                            return true;
                        }
                    }
                    //超过申请次数
                    moreThanExceed++;
                }

            }
            // If every normal config is ready but capped (for example two configs, both at their
            // cap), a report is sent and false is returned.
            if (moreThanExceed == blockConfigList.size()) {
                // 超过申请次数上报一次
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setBlockId(gameBlockId)
                        .setEventType("1706");
                ReportHelper.getInstance()
                        .reportNative(builder);
                return false;
            }
        } else {
            Log.e(TAG, "blockId：" + gameBlockId + " doen't have ad config");
        }

        // In every other failing case, such as some configs not ready or no configs at all, this
        // other report is sent.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setBlockId(gameBlockId)
                .setEventType("1702");
        ReportHelper.getInstance()
                .reportNative(builder);

        return false;
    }

    public String getOurBlockId() {
        return mOurBlockId;
    }

    public void setOurBlockId(String ourBlockId) {
        this.mOurBlockId = ourBlockId;
    }

    /**
     * Returns the JSON written by the last chose call that stored it, and an empty string before
     * any such call.
     */
    public String getReadyPlatforms() {
        return readyPlatformsJson;
    }
}
