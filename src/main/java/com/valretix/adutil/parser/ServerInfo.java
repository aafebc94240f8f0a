/*
 * Keeps whatever keys the server settings object holds, unparsed, copying them in on decode and
 * out on encode.
 */
package com.valretix.adutil.parser;

import com.valretix.common.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The server's settings from the config answer (e.g. reportUrl), kept as their JSON.
 */
public class ServerInfo {
    private static final String TAG = "ValretixAds_ServerInfo";
    private JSONObject values = new JSONObject();

    public void decode(JSONObject json) {
        if (json != null) {
            // A fresh object means keys absent from the new JSON are dropped, unlike the
            // field-by-field merge of the other parsers; a null json keeps the old values.
            values = new JSONObject();
            copy(json, values);
        }
    }

    public JSONObject encode(JSONObject base) {
        JSONObject json = base == null ? new JSONObject() : base;
        copy(values, json);
        return json;
    }

    private static void copy(JSONObject from, JSONObject to) {
        try {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // The copy is shallow: nested objects and arrays are shared with the source, not
                // duplicated.
                to.put(key, from.get(key));
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "copy: " + e.getMessage());
        }
    }

    /**
     * The persisted form: the JSON text.
     */
    @Override
    public String toString() {
        return values.toString();
    }
}
