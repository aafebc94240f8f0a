package com.valretix.config;

import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ShowLimit;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.factory.VideoFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.properties.ClientProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Holds the rewarded-video configuration and picks the platform that shows, by NativeConfigManager's
 * rules: priority configs by lowest index, then normal configs by weighted chance, each only when
 * its platform is ready (status 2) and under its show number. Platforms are VideoFactory's, keyed
 * by name; show-limit keys are "video" + name (+ "priorit"). Each new config replaces the old one.
 */
public class VideoConfigManager extends ConfigProcessor {

    private static final String TAG = "ValretixAds_VideoConfigManager";
    /**
     * Holds the network type to 0..1 (else 1) and the life cycle to at least 30 minutes, stamps it,
     * and stores it under "video_global_config".
     */
    @Override
    public void setGlobalConfig(GlobalConfig globalConfig) {
        if (globalConfig == null) {
            return;
        }
        globalConfig.setAppkey(ClientProperties.getAppKey());
        if (globalConfig.getSupportNetworkType() < 0 || globalConfig.getSupportNetworkType() > 1) {
            globalConfig.setSupportNetworkType(1);
        }
        if (globalConfig.getLifeCycle() < 30 * 60 * 1000) {
            globalConfig.setLifeCycle(30 * 60 * 1000);
        }
        globalConfig.setTimeStamp(System.currentTimeMillis());
        PrefUtil.putString("video_global_config", globalConfig.encode(null).toString());
        mGlobalConfig = globalConfig;
        LogUtil.d(TAG, "new globalConfig-->" + globalConfig);
    }

    /**
     * Replaces the block map and syncs the show limits of each block id and of each config's
     * platform ("video" + name + "priorit", "video" + name).
     */
    @Override
    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> blockInfos) {
        if (blockInfos == null || blockInfos.isEmpty()) {
            return;
        }
        Map<String, ThirdPartyBlockInfo> map = new HashMap<>();
        for (ThirdPartyBlockInfo info : blockInfos) {
            if (TextUtils.isEmpty(info.getBlockId())) {
                continue;
            }
            map.put(info.getBlockId(), info);
            ShowLimitHelper.syncShowLimit(info.getBlockId());
            for (ThirdPartyBlockInfo.PrioritBlockConfig config : info.getPrioritConfig()) {
                ShowLimitHelper.syncShowLimit("video" + config.getThirdPartyName() + "priorit");
            }
            for (ThirdPartyBlockInfo.BlockConfig config : info.getConfigs()) {
                ShowLimitHelper.syncShowLimit("video" + config.getThirdPartyName());
            }
        }
        mThirdPartyBlockInfoMap = map;
        LogUtil.d(TAG, "third blockInfoMap-->" + map);
    }

    /**
     * The names of the platforms the current block configs use (priority first, each once).
     * Creates those VideoFactory does not hold yet.
     */
    public List<String> getThirdPartyList() {
        Set<String> names = new LinkedHashSet<>();
        for (ThirdPartyBlockInfo info : mThirdPartyBlockInfoMap.values()) {
            for (ThirdPartyBlockInfo.PrioritBlockConfig config : info.getPrioritConfig()) {
                names.add(config.getThirdPartyName());
            }
            for (ThirdPartyBlockInfo.BlockConfig config : info.getConfigs()) {
                names.add(config.getThirdPartyName());
            }
        }
        names.remove("");
        for (String name : names) {
            if (VideoFactory.getInstance().getPlatform(name) == null) {
                VideoFactory.getInstance().createAdPlatform(name);
            }
        }
        LogUtil.d(TAG, "third party list-->" + names);
        return new ArrayList<>(names);
    }

    /**
     * The priority configs of all blocks whose platform is absent or not ready, each once. Configs
     * of a platform without app info are left out, as they cannot be preloaded.
     */
    public List<ThirdPartyBlockInfo.PrioritBlockConfig> getNotReadyPriorit() {
        List<ThirdPartyBlockInfo.PrioritBlockConfig> list = new ArrayList<>();
        for (ThirdPartyBlockInfo info : mThirdPartyBlockInfoMap.values()) {
            for (ThirdPartyBlockInfo.PrioritBlockConfig config : info.getPrioritConfig()) {
                if (mThirdPartyAppInfoMap.containsKey(config.getThirdPartyName()) && !isReady(config.getThirdPartyName())) {
                    list.add(config);
                }
            }
        }
        return list;
    }

    /**
     * The normal configs of all blocks whose platform is absent or not ready, each once. Configs of
     * a platform without app info are left out, as they cannot be preloaded.
     */
    public List<ThirdPartyBlockInfo.BlockConfig> getNotReadyPlatformNew() {
        List<ThirdPartyBlockInfo.BlockConfig> list = new ArrayList<>();
        for (ThirdPartyBlockInfo info : mThirdPartyBlockInfoMap.values()) {
            for (ThirdPartyBlockInfo.BlockConfig config : info.getConfigs()) {
                if (mThirdPartyAppInfoMap.containsKey(config.getThirdPartyName()) && !isReady(config.getThirdPartyName())) {
                    list.add(config);
                }
            }
        }
        return list;
    }

    /**
     * The block's rate decides by chance whether it may show this time; a refusal is reported
     * (1705). 0.35 passes 35 times in 100.
     */
    public boolean judgeBlockIsAllowNew(String ourBlockId) {
        AppBlockInfo info = TextUtils.isEmpty(ourBlockId) || mAppBlockInfoMap == null ? null : mAppBlockInfoMap.get(ourBlockId);
        if (info == null) {
            return false;
        }
        boolean allowed = info.getRate() >= 1.0 || new Random().nextInt(100) < (int) (info.getRate() * 100);
        if (!allowed) {
            report("1705", ourBlockId);
        }
        return allowed;
    }

    /**
     * True while the block's count is under its show limit ("0" = unlimited). Without a stored
     * count or block info the block counts as limited; at the limit 1704 is reported.
     */
    public boolean impressionLimitNew(String ourBlockId) {
        if (TextUtils.isEmpty(ourBlockId)) {
            return false;
        }
        ShowLimit showLimit = ShowLimitHelper.getShowLimit(ourBlockId);
        AppBlockInfo info = mAppBlockInfoMap == null ? null : mAppBlockInfoMap.get(ourBlockId);
        if (showLimit == null || info == null) {
            return false;
        }
        try {
            if ("0".equals(info.getShowLimit()) || showLimit.getImpression() < Integer.parseInt(info.getShowLimit())) {
                return true;
            }
            report("1704", ourBlockId);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "bad showLimit " + info.getShowLimit());
        }
        return false;
    }

    /**
     * True when a priority or normal config of the block has a ready platform under its show
     * number. Otherwise reports 1706 when every normal config is ready but at its limit, else 1702.
     */
    public boolean getCacheReady(String ourBlockId) {
        ThirdPartyBlockInfo info = TextUtils.isEmpty(ourBlockId) ? null : mThirdPartyBlockInfoMap.get(ourBlockId);
        if (info == null) {
            LogUtil.w(TAG, "no block info for " + ourBlockId);
            return false;
        }
        for (ThirdPartyBlockInfo.PrioritBlockConfig config : info.getPrioritConfig()) {
            String name = config.getThirdPartyName();
            if (isReady(name) && underLimit("video" + name + "priorit", config.getShowNumber())) {
                return true;
            }
        }
        int overLimit = 0;
        for (ThirdPartyBlockInfo.BlockConfig config : info.getConfigs()) {
            String name = config.getThirdPartyName();
            if (isReady(name)) {
                if (underLimit("video" + name, config.getShowNumber())) {
                    LogUtil.i(TAG, name + " is ready");
                    return true;
                }
                overLimit++;
            }
        }
        if (!info.getConfigs().isEmpty() && overLimit == info.getConfigs().size()) {
            report("1706", ourBlockId);
        } else {
            report("1702", ourBlockId);
        }
        return false;
    }

    /**
     * The ready priority config under its show number with the lowest index (the first on a tie),
     * or null.
     */
    public ThirdPartyBlockInfo.PrioritBlockConfig chosePrioritBlockConfig(List<ThirdPartyBlockInfo.PrioritBlockConfig> configs) {
        ThirdPartyBlockInfo.PrioritBlockConfig chosen = null;
        if (configs == null) {
            return null;
        }
        for (ThirdPartyBlockInfo.PrioritBlockConfig config : configs) {
            String name = config.getThirdPartyName();
            if (isReady(name) && underLimit("video" + name + "priorit", config.getShowNumber())
                    && (chosen == null || config.getIndex() < chosen.getIndex())) {
                chosen = config;
            }
        }
        return chosen;
    }

    /**
     * Draws one of the block's ready normal configs under their show number, weighted by rate,
     * and gives its platform's app info. Reports 1702 when none is ready, 1706 when all are at
     * their limit.
     */
    public ThirdPartyAppInfo choseLuckyPlatformNew(String ourBlockId) {
        ThirdPartyBlockInfo info = TextUtils.isEmpty(ourBlockId) ? null : mThirdPartyBlockInfoMap.get(ourBlockId);
        if (info == null || info.getConfigs().isEmpty()) {
            LogUtil.w(TAG, "no normal config for " + ourBlockId);
            return null;
        }
        List<ThirdPartyBlockInfo.BlockConfig> ready = new ArrayList<>();
        int notReady = 0;
        int overLimit = 0;
        for (ThirdPartyBlockInfo.BlockConfig config : info.getConfigs()) {
            String name = config.getThirdPartyName();
            if (!underLimit("video" + name, config.getShowNumber())) {
                overLimit++;
            } else if (isReady(name)) {
                ready.add(config);
            } else {
                notReady++;
            }
        }
        int size = info.getConfigs().size();
        if (notReady == size || overLimit == size) {
            report(notReady == size ? "1702" : "1706", ourBlockId);
            return null;
        }
        ThirdPartyBlockInfo.BlockConfig picked = pick(ready);
        LogUtil.d(TAG, "choseThirdPartyPlatform: " + (picked == null ? null : picked.getThirdPartyName()));
        return picked == null ? null : mThirdPartyAppInfoMap.get(picked.getThirdPartyName());
    }

    /**
     * Rates are summed into cumulative thresholds scaled by 100 (0.2, 0.5 give 20, 70), and a draw
     * below the last threshold picks the first config whose threshold exceeds it. A single config
     * is taken as it is; rates summing to 0 pick nothing.
     */
    private static ThirdPartyBlockInfo.BlockConfig pick(List<ThirdPartyBlockInfo.BlockConfig> configs) {
        if (configs.size() == 1) {
            return configs.get(0);
        }
        int[] bounds = new int[configs.size()];
        double sum = 0;
        for (int i = 0; i < bounds.length; i++) {
            sum += configs.get(i).getRate();
            bounds[i] = (int) (sum * 100);
        }
        if (bounds.length == 0 || bounds[bounds.length - 1] <= 0) {
            return null;
        }
        int num = new Random().nextInt(bounds[bounds.length - 1]);
        for (int i = 0; i < bounds.length; i++) {
            if (num < bounds[i]) {
                return configs.get(i);
            }
        }
        return null;
    }

    private static boolean isReady(String name) {
        BaseVideoPlatform platform = TextUtils.isEmpty(name) ? null : VideoFactory.getInstance().getPlatform(name);
        return platform != null && platform.getStatusCode() == 2;
    }

    /**
     * A show number of 0 is unlimited; otherwise a stored count must be under it.
     */
    private static boolean underLimit(String key, int showNumber) {
        if (showNumber == 0) {
            return true;
        }
        ShowLimit showLimit = ShowLimitHelper.getShowLimit(key);
        return showLimit != null && showLimit.getImpression() < showNumber;
    }

    private static void report(String eventType, String ourBlockId) {
        ReportHelper.getInstance().reportVideo(new ReportHelper.Builder().setBlockId(ourBlockId).setEventType(eventType));
    }
}
