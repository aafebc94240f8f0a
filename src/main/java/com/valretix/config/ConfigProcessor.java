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
 * Holds the configuration of one ad type (or one native block), as AdConfigAnalysis fills it. Here
 * a later value replaces an earlier one; a null (or empty list) keeps it. The maps are keyed by our
 * block id (app and block infos) or third-party name; the app block map is null until set, the
 * others are never null. Subclasses with selection rules override these.
 */
public abstract class ConfigProcessor {

    protected AdData mAdData;
    protected GlobalConfig mGlobalConfig;
    protected Map<String, AppBlockInfo> mAppBlockInfoMap;
    protected Map<String, ThirdPartyAppInfo> mThirdPartyAppInfoMap = new HashMap<>();
    protected Map<String, ThirdPartyBlockInfo> mThirdPartyBlockInfoMap = new HashMap<>();
    protected ServerInfo mServerInfo;

    public void setAdData(AdData data) {
        if (data != null) {
            mAdData = data;
        }
    }

    public AdData getAdData() {
        return mAdData;
    }

    public void setGlobalConfig(GlobalConfig globalConfig) {
        if (globalConfig != null) {
            mGlobalConfig = globalConfig;
        }
    }

    public GlobalConfig getGlobalConfig() {
        return mGlobalConfig;
    }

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

    public Map<String, AppBlockInfo> getAppBlockInfo() {
        return mAppBlockInfoMap;
    }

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

    public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        return mThirdPartyAppInfoMap;
    }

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

    public Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return mThirdPartyBlockInfoMap;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        if (serverInfo != null) {
            mServerInfo = serverInfo;
        }
    }

    public ServerInfo getServerInfo() {
        return mServerInfo;
    }
}
