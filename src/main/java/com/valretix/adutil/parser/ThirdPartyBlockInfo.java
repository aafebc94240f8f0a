/*
 * Parses one block's platform setup: its id, display name and two lists of per-platform configs,
 * each list element decoded by its nested class. decode replaces a list only when its array key is
 * present, and encode rebuilds both arrays from the current lists. The nested classes follow the
 * same merge-on-decode, fill-the-base-on-encode pattern as the other parsers.
 */
package com.valretix.adutil.parser;

import com.valretix.common.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform configs of one of our blocks: priority configs (lowest index first) and normal
 * configs (weighted by rate).
 */
public class ThirdPartyBlockInfo {
    private static final String TAG = "ValretixAds_ThirdPartyBlockInfo";
    private String blockId = "";
    private String blockIdName = "";
    /**
     * The getters hand out these lists themselves, not copies, so changes made by callers show up
     * in later encode output.
     */
    private List<BlockConfig> configs = new ArrayList<>();
    private List<PrioritBlockConfig> prioritConfig = new ArrayList<>();

    /**
     * Our block id, the key of the block maps.
     */
    public String getBlockId() {
        return blockId;
    }

    public String getBlockIdName() {
        return blockIdName;
    }

    public List<BlockConfig> getConfigs() {
        return configs;
    }

    public List<PrioritBlockConfig> getPrioritConfig() {
        return prioritConfig;
    }

    public void decode(JSONObject json) {
        if (json == null) {
            return;
        }
        blockId = json.optString("blockId", blockId);
        blockIdName = json.optString("blockIdName", blockIdName);
        JSONArray array = json.optJSONArray("configs");
        // A present array, even an empty one, replaces the whole list; an absent or non-array
        // value keeps the old list.
        if (array != null) {
            configs = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                BlockConfig config = new BlockConfig();
                // optJSONObject gives null for a non-object element, and decode(null) returns at
                // once, so such an element still adds a config with all defaults and the list
                // keeps the array's length.
                config.decode(array.optJSONObject(i));
                configs.add(config);
            }
        }
        array = json.optJSONArray("prioritConfig");
        if (array != null) {
            prioritConfig = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                PrioritBlockConfig config = new PrioritBlockConfig();
                config.decode(array.optJSONObject(i));
                prioritConfig.add(config);
            }
        }
    }

    /**
     * Lists are encoded into new arrays before any put; an empty list is written as [] rather than
     * left out.
     */
    public JSONObject encode(JSONObject base) {
        JSONObject json = base == null ? new JSONObject() : base;
        JSONArray configArray = new JSONArray();
        for (BlockConfig config : configs) {
            configArray.put(config.encode(null));
        }
        JSONArray prioritArray = new JSONArray();
        for (PrioritBlockConfig config : prioritConfig) {
            prioritArray.put(config.encode(null));
        }
        try {
            json.put("blockId", blockId).put("blockIdName", blockIdName)
                    .put("configs", configArray).put("prioritConfig", prioritArray);
        } catch (JSONException e) {
            LogUtil.e(TAG, "encode: " + e.getMessage());
        }
        return json;
    }

    @Override
    public String toString() {
        return encode(null).toString();
    }

    /**
     * A normal config: drawn by rate; showNumber 0 = unlimited.
     */
    public static class BlockConfig {
        private String thirdPartyName = "";
        private String thirdBlockId = "";
        private int showNumber;
        /**
         * Defaults to 0.0 here, unlike AppBlockInfo's 1.0, so a config without rate gets rate 0.0.
         */
        private double rate;

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdBlockId() {
            return thirdBlockId;
        }

        public int getShowNumber() {
            return showNumber;
        }

        public double getRate() {
            return rate;
        }

        public void decode(JSONObject json) {
            if (json == null) {
                return;
            }
            thirdPartyName = json.optString("thirdPartyName", thirdPartyName);
            // The block id key is thirdBlockId here but thirdPartyBlockId in PrioritBlockConfig,
            // so the two JSON shapes are not interchangeable.
            thirdBlockId = json.optString("thirdBlockId", thirdBlockId);
            showNumber = json.optInt("showNumber", showNumber);
            rate = json.optDouble("rate", rate);
        }

        public JSONObject encode(JSONObject base) {
            JSONObject json = base == null ? new JSONObject() : base;
            try {
                // The rate put throws for NaN or infinite values; the three keys before it are
                // already in json when that happens.
                json.put("thirdPartyName", thirdPartyName).put("thirdBlockId", thirdBlockId)
                        .put("showNumber", showNumber).put("rate", rate);
            } catch (JSONException e) {
                // Uses the outer class's TAG, so log lines from either nested class carry the
                // ThirdPartyBlockInfo tag.
                LogUtil.e(TAG, "encode: " + e.getMessage());
            }
            return json;
        }
    }

    /**
     * A priority config: the lowest index wins; showNumber 0 = unlimited.
     */
    public static class PrioritBlockConfig {
        private String thirdPartyName = "";
        private String thirdPartyBlockId = "";
        private int showNumber;
        /**
         * Read as given; nothing here sorts the configs by it, so the list keeps the array order.
         */
        private int index;

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdPartyBlockId() {
            return thirdPartyBlockId;
        }

        public int getShowNumber() {
            return showNumber;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Same merge rule as BlockConfig: missing keys keep current values, and a null json
         * changes nothing.
         */
        public void decode(JSONObject json) {
            if (json == null) {
                return;
            }
            thirdPartyName = json.optString("thirdPartyName", thirdPartyName);
            thirdPartyBlockId = json.optString("thirdPartyBlockId", thirdPartyBlockId);
            showNumber = json.optInt("showNumber", showNumber);
            index = json.optInt("index", index);
        }

        public JSONObject encode(JSONObject base) {
            JSONObject json = base == null ? new JSONObject() : base;
            try {
                json.put("thirdPartyName", thirdPartyName).put("thirdPartyBlockId", thirdPartyBlockId)
                        .put("showNumber", showNumber).put("index", index);
            } catch (JSONException e) {
                LogUtil.e(TAG, "encode: " + e.getMessage());
            }
            return json;
        }
    }
}
