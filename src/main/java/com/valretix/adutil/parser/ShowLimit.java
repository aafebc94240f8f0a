/*
 * Stores one show count with its day string and converts them to and from JSON under the keys
 * impression and day.
 */
package com.valretix.adutil.parser;

import com.valretix.common.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The show count of one key and the day (yyyyMMdd) it belongs to.
 */
public class ShowLimit {
    private static final String TAG = "ValretixAds_ShowLimit";
    /**
     * Starts at 0, and the day at an empty string, until decode or the setters give values.
     */
    private int impression;
    private String day = "";

    public int getImpression() {
        return impression;
    }

    public void setImpression(int impression) {
        this.impression = impression;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void decode(JSONObject json) {
        if (json == null) {
            return;
        }
        // Missing keys keep the current values; a non-numeric impression also falls back to the
        // current count.
        impression = json.optInt("impression", impression);
        day = json.optString("day", day);
    }

    public JSONObject encode(JSONObject base) {
        JSONObject json = base == null ? new JSONObject() : base;
        try {
            json.put("impression", impression).put("day", day);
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
