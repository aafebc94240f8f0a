/*
 * Builds event reports from a Builder's field map and sends them with send, which POSTs JSON or
 * GETs a bare URL on the net executor and only logs the response code. The typed report methods
 * fill in the ad type and SSP type 2 unless the builder already holds them, then postReport adds
 * the session fields from ClientProperties. Nothing is retried, queued or reported back to the
 * caller.
 */
package com.valretix.adutil.network;

import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ThreadPoolExecutorManager;
import com.valretix.properties.ClientProperties;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends event reports to the ad server (SERVER_URL + "report") and fires DSP tracking URLs,
 * each on the net executor.
 */
public class ReportHelper {
    private static final String TAG = "ValretixAds_ReportHelper";
    private static ReportHelper sInstance;

    private ReportHelper() {
    }

    /**
     * Lazily created under the class lock; the instance holds no state.
     */
    public static synchronized ReportHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ReportHelper();
        }
        return sInstance;
    }

    public void reportVideo(Builder builder) {
        postReport(builder.preset(1));
    }

    public void reportInterstitial(Builder builder) {
        postReport(builder.preset(2));
    }

    public void reportSplash(Builder builder) {
        postReport(builder.preset(4));
    }

    public void reportNative(Builder builder) {
        postReport(builder.preset(5));
    }

    /**
     * POSTs the builder's fields plus the session's app key, session id and landing time as
     * JSON. Without an app key (SDK not started) nothing is sent.
     */
    public void postReport(Builder builder) {
        // Reports made before ValretixAds.init has set an app key are dropped, not queued.
        String appKey = ClientProperties.getAppKey();
        if (TextUtils.isEmpty(appKey)) {
            LogUtil.w(TAG, "no app key, report dropped");
            return;
        }
        // The builder's fields are copied first and the session fields put after, so a builder
        // field named appKey, sessionId or landingTime is overwritten.
        JSONObject json = new JSONObject(builder.mFields);
        try {
            json.put("appKey", appKey);
            json.put("sessionId", ClientProperties.getSessionId());
            json.put("landingTime", ClientProperties.getLandingTime());
        } catch (Exception e) {
            LogUtil.e(TAG, "postReport: " + e.getMessage());
        }
        send(ValretixAdsConfig.SERVER_URL + "report", json.toString());
    }

    /**
     * Requests a third-party tracking URL (GET).
     */
    public void reportToDsp(String url) {
        if (!TextUtils.isEmpty(url)) {
            send(url, null);
        }
    }

    /**
     * A null body means a plain GET; the status is only logged, and failures are logged without
     * retry.
     */
    private static void send(final String url, final String body) {
        ThreadPoolExecutorManager.getInstance().getNetExecutor().execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                // getResponseCode is what actually sends a GET request, so this log line also
                // makes the tracking call.
                LogUtil.d(TAG, url + " " + (body == null ? "" : body) + " -> " + conn.getResponseCode());
            } catch (Exception e) {
                LogUtil.e(TAG, "report failed " + url + ": " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    /**
     * The fields of one report; every setter chains.
     */
    public static class Builder {
        /**
         * Package-private so postReport can read it; the LinkedHashMap keeps fields in the order
         * they were set, and setting a key again replaces its value.
         */
        final Map<String, Object> mFields = new LinkedHashMap<>();

        public Builder setEventType(String eventType) {
            return put("eventType", eventType);
        }

        public Builder setBlockId(String blockId) {
            return put("blockId", blockId);
        }

        /**
         * The platform's NAME.
         */
        public Builder setDspId(String dspId) {
            return put("dspId", dspId);
        }

        public Builder setDspVersion(String dspVersion) {
            return put("dspVersion", dspVersion);
        }

        /**
         * 1 = DSP, 2 = aggregation.
         */
        public Builder setSspType(int sspType) {
            return put("sspType", sspType);
        }

        /**
         * 1 video, 2 interstitial, 4 splash, 5 native.
         */
        public Builder setAdType(int adType) {
            return put("adType", adType);
        }

        /**
         * Any further field of the report.
         */
        public Builder put(String key, Object value) {
            mFields.put(key, value);
            return this;
        }

        /**
         * Sets the ad type and SSP type 2 where they are not set yet.
         */
        Builder preset(int adType) {
            // putIfAbsent keeps explicit values: a builder with setSspType(1) passed to
            // reportVideo keeps sspType 1 and gains adType 1.
            mFields.putIfAbsent("adType", adType);
            mFields.putIfAbsent("sspType", 2);
            return this;
        }
    }
}
