/*
 * Carries the app-wide config values and moves them to and from a JSON object, one key per field
 * under the field's name; decode merges present keys over the current values and encode writes all
 * six back.
 */
package com.valretix.adutil.parser;

import com.valretix.common.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app-wide part of a config answer. supportNetworkType: 0 = preload on Wi-Fi only, 1 = any
 * network; lifeCycle (ms) and timeStamp (ms) tell how long a stored config stays fresh.
 */
public class GlobalConfig {
    private static final String TAG = "ValretixAds_GlobalConfig";
    private String appkey = "";
    /**
     * Starts at 1, the any-network setting, when neither JSON nor a setter gives a value.
     */
    private int supportNetworkType = 1;
    private long lifeCycle;
    private long timeStamp;
    private int templateShowTime;
    private String templateUrl = "";

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public int getSupportNetworkType() {
        return supportNetworkType;
    }

    public void setSupportNetworkType(int supportNetworkType) {
        this.supportNetworkType = supportNetworkType;
    }

    public long getLifeCycle() {
        return lifeCycle;
    }

    public void setLifeCycle(long lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getTemplateShowTime() {
        return templateShowTime;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void decode(JSONObject json) {
        if (json == null) {
            return;
        }
        appkey = json.optString("appkey", appkey);
        supportNetworkType = json.optInt("supportNetworkType", supportNetworkType);
        // optLong and optInt fall back to the current value when the key is missing or its value
        // cannot be read as a number.
        lifeCycle = json.optLong("lifeCycle", lifeCycle);
        timeStamp = json.optLong("timeStamp", timeStamp);
        templateShowTime = json.optInt("templateShowTime", templateShowTime);
        templateUrl = json.optString("templateUrl", templateUrl);
    }

    public JSONObject encode(JSONObject base) {
        // A given base is filled and returned itself, so callers can add these keys to an object
        // they already hold; null gets a new object.
        JSONObject json = base == null ? new JSONObject() : base;
        try {
            json.put("appkey", appkey).put("supportNetworkType", supportNetworkType)
                    .put("lifeCycle", lifeCycle).put("timeStamp", timeStamp)
                    .put("templateShowTime", templateShowTime).put("templateUrl", templateUrl);
        } catch (JSONException e) {
            LogUtil.e(TAG, "encode: " + e.getMessage());
        }
        return json;
    }

    @Override
    public String toString() {
        // Each call encodes into a fresh object, so toString never changes a caller's JSON.
        return encode(null).toString();
    }
}
