package com.valretix.config;

import android.text.TextUtils;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the splash configuration as AdConfigAnalysis sets it. A later value replaces an
 * earlier one; a null (or empty list) keeps it. The maps are null until set.
 */
public class SplashConfigManager extends ConfigProcessor {

    private AdData mAdData;
    private GlobalConfig mGlobalConfig;
    private Map<String, AppBlockInfo> mAppBlockInfoMap;
    private Map<String, ThirdPartyAppInfo> mThirdPartyAppInfoMap;
    private Map<String, ThirdPartyBlockInfo> mThirdPartyBlockInfoMap;
    private ServerInfo mServerInfo;

    @Override
    public void setAdData(AdData data) {
        if (data != null) {
            mAdData = data;
        }
    }

    @Override
    public AdData getAdData() {
        return mAdData;
    }

    @Override
    public void setGlobalConfig(GlobalConfig globalConfig) {
        if (globalConfig != null) {
            mGlobalConfig = globalConfig;
        }
    }

    @Override
    public GlobalConfig getGlobalConfig() {
        return mGlobalConfig;
    }

    @Override
    public void setAppBlockInfos(List<AppBlockInfo> appBlockInfos) {
        if (appBlockInfos == null || appBlockInfos.isEmpty()) {
            return;
        }
        Map<String, AppBlockInfo> map = new HashMap<>();
        for (AppBlockInfo info : appBlockInfos) {
            if (!TextUtils.isEmpty(info.getOurBlockId())) {
                map.put(info.getOurBlockId(), info);
            }
        }
        mAppBlockInfoMap = map;
    }

    @Override
    public Map<String, AppBlockInfo> getAppBlockInfo() {
        return mAppBlockInfoMap;
    }

    @Override
    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> appInfos) {
        if (appInfos == null || appInfos.isEmpty()) {
            return;
        }
        Map<String, ThirdPartyAppInfo> map = new HashMap<>();
        for (ThirdPartyAppInfo info : appInfos) {
            if (!TextUtils.isEmpty(info.getThirdPartyName())) {
                map.put(info.getThirdPartyName(), info);
            }
        }
        mThirdPartyAppInfoMap = map;
    }

    @Override
    public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        return mThirdPartyAppInfoMap;
    }

    @Override
    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> blockInfos) {
        if (blockInfos == null || blockInfos.isEmpty()) {
            return;
        }
        Map<String, ThirdPartyBlockInfo> map = new HashMap<>();
        for (ThirdPartyBlockInfo info : blockInfos) {
            if (!TextUtils.isEmpty(info.getBlockId())) {
                map.put(info.getBlockId(), info);
            }
        }
        mThirdPartyBlockInfoMap = map;
    }

    @Override
    public Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return mThirdPartyBlockInfoMap;
    }

    @Override
    public void setServerInfo(ServerInfo serverInfo) {
        if (serverInfo != null) {
            mServerInfo = serverInfo;
        }
    }

    @Override
    public ServerInfo getServerInfo() {
        return mServerInfo;
    }
}
