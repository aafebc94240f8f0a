/*
 * Keeps one shared instance that fetches ad configuration over HTTP and stores it in
 * ConfigProcessor objects, keyed by ad type or, for native ads (type 5), by the first block id.
 * There are two request paths: syncConfig for aggregation config and syncDspConfig for DSP ad
 * data. Each posts an "01" report and calls HttpHelper.getConfig. On success it passes the parsed
 * result to its save method; on failure it reads cached JSON from PrefUtil under a type-specific
 * key and passes that to the same save method. The save methods create missing processors lazily
 * and then call the listener's onFinished with the request block id. Only getInstance is
 * synchronized; the two HashMaps have no locking.
 */
package com.valretix.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.utils.MacroReplace;
import com.valretix.common.utils.PrefUtil;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.properties.ClientProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求广告配置管理类
 */
public class AdConfigAnalysis {
    private static final String TAG = "ValretixAds_AdConfigManager";
    /**
     * Created lazily on the first getInstance call.
     */
    private static AdConfigAnalysis sInstance;
    /**
     * 聚合广告以广告类型为键存储ConfigManager
     */
    private HashMap<Integer, ConfigProcessor> mProcessors = new HashMap<>();

    /**
     * 原生广告区别于其他类型广告,每个原生视图都对应着一个blockId,所以以blockId做唯一标识
     */
    private HashMap<String, ConfigProcessor> mNativeProcessor = new HashMap<>();


    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private AdConfigAnalysis() {

    }


    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static AdConfigAnalysis getInstance() {
        if (sInstance == null) {
            sInstance = new AdConfigAnalysis();
        }
        return sInstance;
    }


    /**
     * 按广告类型创建ConfigManager(1:视频, 2:插屏, 4:开屏)
     */
    public void createConfigManager(int adType) {
        // An existing processor is kept, so repeated calls do not drop config already stored in
        // it.
        if (mProcessors.containsKey(adType)) {
            return;
        }
        // Any other type, such as 3 or 5, adds nothing, so getConfigProcessor(int) returns null
        // for it.
        if (adType == 1) {
            mProcessors.put(adType, new VideoConfigManager());

        } else if (adType == 2) {
            mProcessors.put(adType, new InterstitialConfigManager());

        } else if (adType == 4) {
            mProcessors.put(adType, new SplashConfigManager());
        }
    }

    /**
     * Returns null until a processor has been created for a supported type.
     */
    public ConfigProcessor getConfigProcessor(int adType) {
        return mProcessors.get(adType);
    }

    /**
     * 原生广告区别于其他类型广告,每个原生视图都对应着一个blockId,所以不能直接用类型做键
     *
     * @param ourBlockId 我们后台分配的blockId
     */
    private void createConfigManager(String ourBlockId) {
        // A null or empty block id creates nothing, so a native request without ids ends with a
        // null processor.
        if (mNativeProcessor.containsKey(ourBlockId) || TextUtils.isEmpty(ourBlockId)) {
            return;
        }
        // The processor is given its own block id, which matches its key in mNativeProcessor.
        NativeConfigManager processor = new NativeConfigManager();
        processor.setOurBlockId(ourBlockId);
        mNativeProcessor.put(ourBlockId, processor);
    }

    /**
     * @param ourBlockId 我们后台分配的blockId
     */
    public ConfigProcessor getConfigProcessor(String ourBlockId) {
        // Returns null for a block id that was never created or was empty.
        return mNativeProcessor.get(ourBlockId);
    }

    /**
     * 请求广告配置
     */
    public void syncConfig(Context context, String client, int adType, String[] blockIds
            , String keyUrl, String appId, final AdConfigRequestListener adConfigRequestListener) {

        // Returning here means the listener is never called and no report is posted.
        if (TextUtils.isEmpty(client) || context == null) {
            return;
        }

        // The report uses SSP type 2 here and SSP type 1 in syncDspConfig; both use event type
        // "01".
        ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2)
                .setAdType(adType)
                .setEventType("01");
        ReportHelper.getInstance().postReport(builder);

        // For type 5 the caller must pass at least one block id, because blockIds[0] is read
        // directly here.
        if (adType == 5) {
            createConfigManager(blockIds[0]);
        } else {
            createConfigManager(adType);
        }

        // This seven-argument overload passes appId; the DSP path uses the overload without it.
        HttpHelper.getInstance().getConfig(
                context
                , adType
                , client
                , blockIds
                , keyUrl
                , appId
                , new AdRequestStateListener() {

                    @Override
                    public void onRequestStart() {
                        Log.i(TAG, "onRequestStart");
                    }

                    @Override
                    public void onRequestSuccess(int adType, Map<String, Object> map) {

                        Log.i(TAG, "onRequestSuccess:" + map.isEmpty());
                        // Stays empty when no block ids were given, and that empty id is what the
                        // listener receives.
                        String blockId = "";
                        if (blockIds != null && blockIds.length > 0) {
                            blockId = blockIds[0];
                        }

                        saveAggregationConfig(adType, blockId, map, adConfigRequestListener);
                    }

                    @Override
                    public void onRequestFailed(int adType, int errorCode) {
                        // On failure, the last cached config for this type is loaded so the
                        // listener can still finish with stale data.
                        Log.i(TAG, "onRequestFailed:" + errorCode);
                        //网络请求失败,那么先获取一下磁盘缓存数据
                        String cacheData = "";
                        String blockId = "";
                        if (blockIds != null && blockIds.length > 0) {
                            blockId = blockIds[0];
                        }
                        //获取磁盘缓存数据,通知监听者
                        if (adType == 2) {
                            cacheData = PrefUtil.getString("interstitial_data");
                        } else if (adType == 1) {
                            cacheData = PrefUtil.getString("video_data");
                        } else if (adType == 5) {
                            cacheData = PrefUtil.getString("native_data" + blockId);
                        }
                        // Only types 1, 2 and 5 have a cache key. For splash (4) or any other type
                        // cacheData stays empty, so nothing is stored and the listener is not
                        // called. A native block "b1" reads key "native_data" + "b1".
                        if (!TextUtils.isEmpty(cacheData)) {
                            try {
                                JSONObject cacheJson = new JSONObject(cacheData);
                                // An empty cached object ends the fallback without notifying the
                                // listener.
                                if (cacheJson.length() <= 0) {
                                    Log.w(TAG, "cache config is null");
                                    return;
                                }
                                // Turns the cached JSON into the key/value map that
                                // saveAggregationConfig reads.
                                Map<String, Object> map = HttpHelper.parseMediationConfig(cacheJson);
                                if (map == null || map.isEmpty()) {
                                    return;
                                }
                                //开始分档缓存数据
                                saveAggregationConfig(adType, blockId, map, adConfigRequestListener);
                            } catch (JSONException e) {
                                // A corrupt cache entry is only printed; the listener is not
                                // notified.
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    /**
     * 缓存聚合请求配置
     */
    private void saveAggregationConfig(final int adType, String requestBlockId, Map<String, Object> map
            ,final AdConfigRequestListener adConfigRequestListener) {

        // With a null listener nothing is stored at all, not even into an existing processor.
        if (adConfigRequestListener != null) {
            try {
                ConfigProcessor processor;

                // Each entry is optional, and a missing key yields null. A value of the wrong type
                // throws ClassCastException, which the catch below absorbs, and onFinished is then
                // skipped.
                GlobalConfig globalConfig = (map.get("globalConfig") == null) ? null : (GlobalConfig) map.get("globalConfig");
                List appBlockIdList = (map.get("appBlockIdList") == null) ? null : (List) map.get("appBlockIdList");
                List thirdPartyAppInfos = (map.get("thirdPartyAppInfo") == null) ? null : (List) map.get("thirdPartyAppInfo");
                List thirdPartyBlockInfos = (map.get("thirdBlockList") == null) ? null : (List) map.get("thirdBlockList");
                ServerInfo serverInfo = (map.get("serverInfo") == null) ? null : (ServerInfo) map.get("serverInfo");

                // The same lookup-or-create step keyed by block id; an empty id still leaves
                // processor null.
                if (adType == 5) {
                    if (mNativeProcessor.containsKey(requestBlockId)) {
                        processor = mNativeProcessor.get(requestBlockId);
                    } else {
                        createConfigManager(requestBlockId);
                        processor = mNativeProcessor.get(requestBlockId);
                    }

                } else {
                    if (mProcessors.containsKey(adType)) {
                        processor = mProcessors.get(adType);
                    } else {
                        createConfigManager(adType);
                        processor = mProcessors.get(adType);
                    }
                }
                // Only non-null, non-empty values are applied, so a partial response keeps the
                // earlier values for the fields it lacks.
                if (processor != null) {
                    if (globalConfig != null) {
                        processor.setGlobalConfig(globalConfig);
                    }
                    if (appBlockIdList != null && !appBlockIdList.isEmpty()) {
                        processor.setAppBlockInfos(appBlockIdList);
                    }
                    if (thirdPartyAppInfos != null && !thirdPartyAppInfos.isEmpty()) {
                        processor.setThirdPartyAppInfos(thirdPartyAppInfos);
                    }
                    if (thirdPartyBlockInfos != null && !thirdPartyBlockInfos.isEmpty()) {
                        processor.setThirdPartyBlockInfos(thirdPartyBlockInfos);
                    }
                    if (serverInfo != null) {
                        processor.setServerInfo(serverInfo);
                    }
                } else {
                    Log.e(TAG, "adType error!!!");
                }

               // Called even when the processor was null and only an error was logged.
               adConfigRequestListener.onFinished(requestBlockId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 请求dsp广告配置(以blockId出广告)
     */
    public void syncDspConfig(Context context, String client, int adType, String[] blockIds
            , String keyUrl, final AdConfigRequestListener adConfigRequestListener) {

        if (TextUtils.isEmpty(client) || context == null) {
            return;
        }
        // The first block id is used for the report and as the native cache key suffix.
        String blockId = "";
        if (blockIds != null && blockIds.length > 0) {
            blockId = blockIds[0];
        }

        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setSspType(1)
                .setAdType(adType)
                .setBlockId(blockId)
                .setEventType("01");

        // The builder passes through AdxReportHelper.addExtraInfo before it is posted.
        ReportHelper.getInstance().postReport(AdxReportHelper.addExtraInfo(adType, builder));

        HttpHelper.getInstance().getConfig(
                context
                , adType
                , client
                , blockIds
                , keyUrl
                , new AdRequestStateListener() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestSuccess(int adType, Map<String, Object> map) {
                        Log.i(TAG, "Dsp onRequestSuccess: " + adType);
                        // A null or empty result is routed to the failure path with code 101,
                        // which falls back to the cache.
                        if (map == null || map.isEmpty()) {
                            onRequestFailed(adType, 101);
                            return;
                        }
                        try {
                            // Only the "AdData" entry is used. If it is absent, nothing is stored
                            // and the listener is not called; a value of another type throws and
                            // goes to the failure path.
                            JSONObject jsonObject = (JSONObject) map.get("AdData");
                            if (jsonObject != null) {
                                String blockId = "";
                                if (blockIds != null && blockIds.length > 0) {
                                    blockId = blockIds[0];
                                }
                                //缓存分档数据
                                saveDspConfig(adType, jsonObject, blockId, adConfigRequestListener);
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                            // The fallback also runs if saveDspConfig itself threw, which
                            // re-stores the cached data over what was just decoded.
                            onRequestFailed(adType, 101);
                        }
                    }

                    @Override
                    public void onRequestFailed(int adType, int errorCode) {
                        Log.i(TAG, "onRequestFailed:" + errorCode);
                        //网络请求失败,那么先获取一下磁盘缓存数据
                        String cacheData = "";
                        String blockId = "";
                        if (blockIds != null && blockIds.length > 0) {
                            blockId = blockIds[0];
                        }
                        //获取磁盘缓存数据,通知监听者
                        if (adType == 2) {
                            // The "dsp_" prefix keeps these entries apart from the aggregation
                            // cache keys, so the two paths never read each other's data.
                            cacheData = PrefUtil.getString("dsp_interstitial_data");
                        } else if (adType == 1) {
                            cacheData = PrefUtil.getString("dsp_video_data");
                        } else if (adType == 5) {
                            cacheData = PrefUtil.getString("dsp_native_data" + blockId);
                        }
                        if (!TextUtils.isEmpty(cacheData)) {
                            try {
                                JSONObject dataCacheJson = new JSONObject(cacheData);
                                // An empty cached object is logged and dropped without calling the
                                // listener.
                                if (dataCacheJson.length() <= 0) {
                                    Log.w(TAG, "cache config is null");
                                } else {
                                    saveDspConfig(adType, dataCacheJson, blockId, adConfigRequestListener);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    /**
     * 缓存分档数据配置
     */
    private void saveDspConfig(final int adType, JSONObject responseJson, String requestBlockId, final AdConfigRequestListener adConfigRequestListener) {

        // A null response does nothing and does not notify the listener.
        if (responseJson != null) {

            AdData adData = new AdData();
            // The JSON is decoded first and then macros are replaced, so the processor receives
            // data that already has its substitutions applied.
            adData.decode(responseJson);
            ConfigProcessor processor;
            //Start macro replace
            MacroReplace.replaceMacro(ClientProperties.getApplicationContext(), adData);
            if (adType == 5) {
                if (mNativeProcessor.containsKey(requestBlockId)) {
                    processor = mNativeProcessor.get(requestBlockId);
                } else {
                    createConfigManager(requestBlockId);
                    processor = mNativeProcessor.get(requestBlockId);
                }
            } else {
                if (mProcessors.containsKey(adType)) {
                    processor = mProcessors.get(adType);
                } else {
                    createConfigManager(adType);
                    processor = mProcessors.get(adType);
                }
            }
            if (processor != null) {
                // The whole AdData replaces what the processor held before, unlike the
                // field-by-field merge in saveAggregationConfig.
                processor.setAdData(adData);
            } else {
                Log.e(TAG, "adType error!!!");
            }

            // The listener is optional here, while in saveAggregationConfig a null listener skips
            // storage entirely.
            if (adConfigRequestListener != null) {
                adConfigRequestListener.onFinished(requestBlockId);
            }
        }
    }
}
