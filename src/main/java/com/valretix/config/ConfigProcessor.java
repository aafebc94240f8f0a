package com.valretix.config;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;
import java.util.Map;

/**
 * Holds the configuration of one ad type (or one native block), as AdConfigAnalysis fills it.
 */
public abstract class ConfigProcessor {

    public abstract void setAdData(AdData data);

    public abstract AdData getAdData();

    public abstract void setGlobalConfig(GlobalConfig globalConfig);

    public abstract GlobalConfig getGlobalConfig();

    public abstract void setAppBlockInfos(List<AppBlockInfo> appBlockInfos);

    /**
     * Keyed by our block id.
     */
    public abstract Map<String, AppBlockInfo> getAppBlockInfo();

    public abstract void setThirdPartyAppInfos(List<ThirdPartyAppInfo> appInfos);

    /**
     * Keyed by third-party name.
     */
    public abstract Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo();

    public abstract void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> blockInfos);

    /**
     * Keyed by our block id.
     */
    public abstract Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos();

    public abstract void setServerInfo(ServerInfo serverInfo);

    public abstract ServerInfo getServerInfo();
}
