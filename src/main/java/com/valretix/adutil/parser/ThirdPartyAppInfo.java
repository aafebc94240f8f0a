/*
 * Holds a platform's name, app key and app secret and converts them to and from JSON under keys
 * named like the fields; decode merges present keys over the current values.
 */
package com.valretix.adutil.parser;

import com.valretix.common.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One platform's credentials; the name is the adapter's NAME.
 */
public class ThirdPartyAppInfo {
    private static final String TAG = "ValretixAds_ThirdPartyAppInfo";
    private String thirdPartyName = "";
    private String thirdPartyAppkey = "";
    private String thirdPartyAppsecret = "";

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public String getThirdPartyAppkey() {
        return thirdPartyAppkey;
    }

    public String getThirdPartyAppsecret() {
        return thirdPartyAppsecret;
    }

    /**
     * The only setter, so the secret can be replaced after decode while the name and key come only
     * from JSON.
     */
    public void setThirdPartyAppsecret(String thirdPartyAppsecret) {
        this.thirdPartyAppsecret = thirdPartyAppsecret;
    }

    public void decode(JSONObject json) {
        if (json == null) {
            return;
        }
        // Each missing key keeps the field's current value, empty strings by default.
        thirdPartyName = json.optString("thirdPartyName", thirdPartyName);
        thirdPartyAppkey = json.optString("thirdPartyAppkey", thirdPartyAppkey);
        thirdPartyAppsecret = json.optString("thirdPartyAppsecret", thirdPartyAppsecret);
    }

    public JSONObject encode(JSONObject base) {
        JSONObject json = base == null ? new JSONObject() : base;
        try {
            // All three fields are written, the secret included, so toString's text carries the
            // secret too.
            json.put("thirdPartyName", thirdPartyName).put("thirdPartyAppkey", thirdPartyAppkey)
                    .put("thirdPartyAppsecret", thirdPartyAppsecret);
        } catch (JSONException e) {
            LogUtil.e(TAG, "encode: " + e.getMessage());
        }
        return json;
    }

    @Override
    public String toString() {
        return encode(null).toString();
    }
}
