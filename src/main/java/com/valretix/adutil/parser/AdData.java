/*
 * Holds a DSP answer as a tree of AdInfo objects, each made of ExtraInfo, BasicInfo and
 * EventTraking, and converts it to and from org.json. Each decode reads only the keys present and
 * keeps the current value for the rest, so decoding into an existing object merges rather than
 * resets. Each encode writes every field into a given JSONObject or a new one through put, which
 * logs instead of throwing, so an encoded object can be decoded again.
 */
package com.valretix.adutil.parser;

import com.valretix.common.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A DSP answer: {"adInfos":[AdInfo...]}. The URL lists are mutable so that macros can be replaced
 * in place.
 */
public class AdData {
    private static final String TAG = "ValretixAds_AdData";
    /**
     * Starts empty and is replaced, not appended to, when decode finds an "adInfos" array.
     */
    private List<AdInfo> adInfos = new ArrayList<>();

    public List<AdInfo> getAdInfos() {
        return adInfos;
    }

    public void decode(JSONObject json) {
        if (json == null) {
            return;
        }
        // Without an "adInfos" array the current list stays, so decoding {} changes nothing.
        JSONArray array = json.optJSONArray("adInfos");
        if (array != null) {
            adInfos = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                AdInfo info = new AdInfo();
                // optJSONObject gives null for an element that is not an object, and decode(null)
                // returns at once, so such an element still adds an AdInfo with its defaults.
                info.decode(array.optJSONObject(i));
                adInfos.add(info);
            }
        }
    }

    /**
     * Writes into base itself when given and returns it, so the caller's object is changed;
     * "adInfos" replaces any value already there.
     */
    public JSONObject encode(JSONObject base) {
        JSONObject json = base == null ? new JSONObject() : base;
        JSONArray array = new JSONArray();
        for (AdInfo info : adInfos) {
            array.put(info.encode(null));
        }
        put(json, "adInfos", array);
        return json;
    }

    /**
     * JSONObject.put throws JSONException on a non-finite number; here that field is logged and
     * left out, and the rest of encode goes on.
     */
    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            LogUtil.e(TAG, "encode " + name + ": " + e.getMessage());
        }
    }

    /**
     * Returns current when the key is missing or not an array, else a new list with every element
     * read by optString, so decode never edits a list a caller already holds.
     */
    private static List<String> strings(JSONObject json, String name, List<String> current) {
        JSONArray array = json.optJSONArray(name);
        if (array == null) {
            return current;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * One ad. pAdType: 1 video, 2 interstitial, 4 splash, 5 native.
     */
    public static class AdInfo {
        /**
         * Defaults used when decode finds no key: an empty block id, zero ints and empty
         * sub-objects.
         */
        private String pBlockId = "";
        private int pAdType;
        /**
         * Besides decode, only setpUsedTime changes it; AdxReportHelper sends it as usedTime with
         * event "16".
         */
        private int pUsedTime;
        private ExtraInfo extraInfo = new ExtraInfo();
        private BasicInfo basicInfo = new BasicInfo();
        private EventTraking eventTraking = new EventTraking();

        public String getpBlockId() {
            return pBlockId;
        }

        public int getpAdType() {
            return pAdType;
        }

        public int getpUsedTime() {
            return pUsedTime;
        }

        public void setpUsedTime(int pUsedTime) {
            this.pUsedTime = pUsedTime;
        }

        public ExtraInfo getExtraInfo() {
            return extraInfo;
        }

        public BasicInfo getBasicInfo() {
            return basicInfo;
        }

        public EventTraking getEventTraking() {
            return eventTraking;
        }

        public void decode(JSONObject json) {
            if (json == null) {
                return;
            }
            // optString and optInt fall back to the current value, so a missing key leaves the
            // field as it was.
            pBlockId = json.optString("pBlockId", pBlockId);
            pAdType = json.optInt("pAdType", pAdType);
            pUsedTime = json.optInt("pUsedTime", pUsedTime);
            // The sub-objects are decoded in place, not replaced, so a missing sub-object keeps
            // all its earlier values.
            extraInfo.decode(json.optJSONObject("extraInfo"));
            basicInfo.decode(json.optJSONObject("basicInfo"));
            eventTraking.decode(json.optJSONObject("eventTraking"));
        }

        public JSONObject encode(JSONObject base) {
            JSONObject json = base == null ? new JSONObject() : base;
            put(json, "pBlockId", pBlockId);
            put(json, "pAdType", pAdType);
            put(json, "pUsedTime", pUsedTime);
            // Each sub-object encodes into its own new JSONObject nested under its key.
            put(json, "extraInfo", extraInfo.encode(null));
            put(json, "basicInfo", basicInfo.encode(null));
            put(json, "eventTraking", eventTraking.encode(null));
            return json;
        }
    }

    /**
     * The creative: video, html (or zip), images, border and the wait time in seconds.
     */
    public static class ExtraInfo {
        private String videoUrl = "";
        private String htmlUrl = "";
        private List<String> imgUrls = new ArrayList<>();
        private String border = "";
        private long waitTime;

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public List<String> getImgUrls() {
            return imgUrls;
        }

        public String getBorder() {
            return border;
        }

        public long getWaitTime() {
            return waitTime;
        }

        public void decode(JSONObject json) {
            if (json == null) {
                return;
            }
            videoUrl = json.optString("videoUrl", videoUrl);
            htmlUrl = json.optString("htmlUrl", htmlUrl);
            imgUrls = strings(json, "imgUrls", imgUrls);
            border = json.optString("border", border);
            waitTime = json.optLong("waitTime", waitTime);
        }

        public JSONObject encode(JSONObject base) {
            JSONObject json = base == null ? new JSONObject() : base;
            put(json, "videoUrl", videoUrl);
            put(json, "htmlUrl", htmlUrl);
            // new JSONArray(imgUrls) copies the list's current elements, so later changes to the
            // list don't reach the encoded JSON.
            put(json, "imgUrls", new JSONArray(imgUrls));
            put(json, "border", border);
            put(json, "waitTime", waitTime);
            return json;
        }
    }

    /**
     * The app behind the ad. jumpType 0 and 7 mean an app download.
     */
    public static class BasicInfo {
        private String iconUrl = "";
        private int jumpType;
        private String deepLink = "";
        private String packageName = "";

        public String getIconUrl() {
            return iconUrl;
        }

        public int getJumpType() {
            return jumpType;
        }

        public String getDeepLink() {
            return deepLink;
        }

        public String getPackageName() {
            return packageName;
        }

        public void decode(JSONObject json) {
            if (json == null) {
                return;
            }
            iconUrl = json.optString("iconUrl", iconUrl);
            jumpType = json.optInt("jumpType", jumpType);
            deepLink = json.optString("deepLink", deepLink);
            packageName = json.optString("packageName", packageName);
        }

        public JSONObject encode(JSONObject base) {
            JSONObject json = base == null ? new JSONObject() : base;
            put(json, "iconUrl", iconUrl);
            put(json, "jumpType", jumpType);
            put(json, "deepLink", deepLink);
            put(json, "packageName", packageName);
            return json;
        }
    }

    /**
     * Third-party tracking URLs fired on show and on click.
     */
    public static class EventTraking {
        private List<String> reportDataShowUrls = new ArrayList<>();
        private List<String> reportDataClickUrls = new ArrayList<>();

        /**
         * Returns the stored list itself, so replacing a macro in it changes what encode writes
         * and what later readers see.
         */
        public List<String> getReportDataShowUrls() {
            return reportDataShowUrls;
        }

        public List<String> getReportDataClickUrls() {
            return reportDataClickUrls;
        }

        /**
         * Each list is replaced only when its key holds an array; the other list stays as it was.
         */
        public void decode(JSONObject json) {
            if (json == null) {
                return;
            }
            reportDataShowUrls = strings(json, "reportDataShowUrls", reportDataShowUrls);
            reportDataClickUrls = strings(json, "reportDataClickUrls", reportDataClickUrls);
        }

        public JSONObject encode(JSONObject base) {
            JSONObject json = base == null ? new JSONObject() : base;
            put(json, "reportDataShowUrls", new JSONArray(reportDataShowUrls));
            put(json, "reportDataClickUrls", new JSONArray(reportDataClickUrls));
            return json;
        }
    }
}
