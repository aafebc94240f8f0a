/*
 * Holds one block's id, show limit string and show chance, and maps them to and from a JSON object
 * with the keys ourBlockId, showLimit and rate; decode then encode gives back the same three
 * values.
 */
package com.valretix.adutil.parser;

import com.valretix.common.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of our ad blocks: its id, its show limit ("0" = unlimited) and the chance (0..1) that it may show.
 */
public class AppBlockInfo {
    private static final String TAG = "ValretixAds_AppBlockInfo";
    private String ourBlockId = "";
    private String showLimit = "0";
    /**
     * Defaults to 1.0, so a block whose JSON lacks rate keeps the full chance.
     */
    private double rate = 1.0;

    public String getOurBlockId() {
        return ourBlockId;
    }

    public String getShowLimit() {
        return showLimit;
    }

    public double getRate() {
        return rate;
    }

    public void decode(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing key keeps the field's current value, so decode merges onto the defaults
        // instead of resetting them.
        ourBlockId = json.optString("ourBlockId", ourBlockId);
        showLimit = json.optString("showLimit", showLimit);
        rate = json.optDouble("rate", rate);
    }

    public JSONObject encode(JSONObject base) {
        JSONObject json = base == null ? new JSONObject() : base;
        try {
            json.put("ourBlockId", ourBlockId).put("showLimit", showLimit).put("rate", rate);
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
