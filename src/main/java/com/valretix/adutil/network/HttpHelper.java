/*
 * Fetches ad configuration from the ad server and downloads creative files, doing all network work
 * on the net executor. Both getConfig overloads build a GET URL with query and pass request a
 * Parser lambda that caches the answer in PrefUtil and turns it into the listener's map. request
 * calls onRequestStart on the caller's thread, then reports success or failure from the main
 * looper. rangeDownload runs one download per path at a time and resumes from a part file.
 */
package com.valretix.adutil.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.common.utils.ThreadPoolExecutorManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Config requests to the ad server and resumable downloads, on the net executor. Config results
 * and download callbacks are delivered on the main looper.
 */
public class HttpHelper {
    private static final String TAG = "ValretixAds_HttpHelper";
    /**
     * Error code for a failed connection or an answer that is not JSON.
     */
    private static final int ERROR_IO = -1;
    private static HttpHelper sInstance;

    private HttpHelper() {
    }

    public static synchronized HttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new HttpHelper();
        }
        return sInstance;
    }

    /**
     * Aggregation config: GET SERVER_URL + "config". The raw answer is cached under
     * "video_data", "interstitial_data" or "native_data" + blockIds[0] and the listener gets
     * parseMediationConfig of it.
     */
    public void getConfig(Context context, int adType, String client, String[] blockIds, String keyUrl,
            String appId, AdRequestStateListener listener) {
        // Only the first block id keys the native cache; a null or empty array gives an empty id,
        // so the native key is then just "native_data".
        String blockId = blockIds != null && blockIds.length > 0 ? blockIds[0] : "";
        // Video and interstitial answers share one key per type whatever the block, so each new
        // answer replaces the cached one; any other adType, such as 4, gives null and nothing is
        // cached.
        String cacheKey = adType == 1 ? "video_data" : adType == 2 ? "interstitial_data"
                : adType == 5 ? "native_data" + blockId : null;
        // For adType 1, client "k", blockIds {"a","b"}, null keyUrl and appId "x", this is
        // SERVER_URL + "config?adType=1&appKey=k&blockIds=a%2Cb&keyUrl=&appId=x".
        String url = ValretixAdsConfig.SERVER_URL + "config" + query(adType, client, blockIds, keyUrl) + "&appId=" + encode(appId);
        // The lambda runs on the main looper after a 200 answer parses as JSON; the raw answer is
        // cached before parsing, so it stays cached even when parseMediationConfig then throws.
        request(url, adType, listener, json -> {
            if (cacheKey != null) {
                PrefUtil.putString(cacheKey, json.toString());
            }
            return parseMediationConfig(json);
        });
    }

    /**
     * DSP config: GET SERVER_URL + "dsp". The map holds "AdData" -> the answer's "AdData" object,
     * which is cached under "dsp_video_data", "dsp_interstitial_data" or "dsp_native_data" +
     * blockIds[0]; an answer without it gives an empty map.
     */
    public void getConfig(Context context, int adType, String client, String[] blockIds, String keyUrl,
            AdRequestStateListener listener) {
        String blockId = blockIds != null && blockIds.length > 0 ? blockIds[0] : "";
        String cacheKey = adType == 1 ? "dsp_video_data" : adType == 2 ? "dsp_interstitial_data"
                : adType == 5 ? "dsp_native_data" + blockId : null;
        request(ValretixAdsConfig.SERVER_URL + "dsp" + query(adType, client, blockIds, keyUrl), adType, listener, json -> {
            Map<String, Object> map = new HashMap<>();
            // Only the "AdData" object is kept and cached, not the whole answer; without it
            // nothing is cached and the success still reports an empty map.
            JSONObject adData = json.optJSONObject("AdData");
            if (adData != null) {
                map.put("AdData", adData);
                if (cacheKey != null) {
                    PrefUtil.putString(cacheKey, adData.toString());
                }
            }
            return map;
        });
    }

    /**
     * Maps the aggregation answer's keys to their entities; a missing key stays out of the map.
     */
    public static Map<String, Object> parseMediationConfig(JSONObject json) throws JSONException {
        // Each entity decodes its own JSON object, and the map's keys equal the JSON keys, so
        // callers look entries up by the same names.
        Map<String, Object> map = new HashMap<>();
        JSONObject global = json.optJSONObject("globalConfig");
        if (global != null) {
            GlobalConfig config = new GlobalConfig();
            config.decode(global);
            map.put("globalConfig", config);
        }
        putList(map, json, "appBlockIdList", o -> {
            AppBlockInfo info = new AppBlockInfo();
            info.decode(o);
            return info;
        });
        putList(map, json, "thirdPartyAppInfo", o -> {
            ThirdPartyAppInfo info = new ThirdPartyAppInfo();
            info.decode(o);
            return info;
        });
        putList(map, json, "thirdBlockList", o -> {
            ThirdPartyBlockInfo info = new ThirdPartyBlockInfo();
            info.decode(o);
            return info;
        });
        JSONObject server = json.optJSONObject("serverInfo");
        if (server != null) {
            ServerInfo info = new ServerInfo();
            info.decode(server);
            map.put("serverInfo", info);
        }
        return map;
    }

    /**
     * A missing array leaves the key out, while an empty array still puts an empty list.
     */
    private static <T> void putList(Map<String, Object> map, JSONObject json, String key,
            Function<JSONObject, T> decoder) throws JSONException {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws on an element that is not an object, failing the whole parse as
            // ERROR_IO.
            list.add(decoder.apply(array.getJSONObject(i)));
        }
        map.put(key, list);
    }

    /**
     * Used instead of Function because parsing must be able to throw the checked JSONException.
     */
    private interface Parser {
        Map<String, Object> parse(JSONObject json) throws JSONException;
    }

    /**
     * Every value is URL-encoded, and the block ids are joined with commas before encoding, so a
     * null array yields an empty blockIds value.
     */
    private static String query(int adType, String client, String[] blockIds, String keyUrl) {
        return "?adType=" + adType + "&appKey=" + encode(client)
                + "&blockIds=" + encode(blockIds == null ? "" : TextUtils.join(",", blockIds))
                + "&keyUrl=" + encode(keyUrl);
    }

    /**
     * Null becomes an empty value; the catch covers the checked UnsupportedEncodingException,
     * which UTF-8 never raises.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * GETs the url on the net executor; on the main looper the answer is parsed (and cached) and
     * the listener told.
     */
    private void request(final String url, final int adType, final AdRequestStateListener listener, final Parser parser) {
        // Called synchronously on the caller's thread before any network work, so listener must
        // not be null.
        listener.onRequestStart();
        ThreadPoolExecutorManager.getInstance().getNetExecutor().execute(() -> {
            // Stays ERROR_IO when opening or the response fails; any other status is kept, so a
            // 404 reaches onRequestFailed as 404 with no body read.
            int code = ERROR_IO;
            String body = null;
            HttpURLConnection conn = null;
            try {
                conn = open(url);
                code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    body = read(conn.getInputStream());
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "request " + url + ": " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            final int result = code;
            final String answer = body;
            onMain(() -> {
                if (answer == null) {
                    listener.onRequestFailed(adType, result);
                    return;
                }
                Map<String, Object> map;
                try {
                    map = parser.parse(new JSONObject(answer));
                } catch (JSONException e) {
                    LogUtil.e(TAG, "bad answer from " + url + ": " + e.getMessage());
                    // A body that is not valid JSON, or that the parser rejects, is reported as
                    // ERROR_IO rather than as the HTTP status.
                    listener.onRequestFailed(adType, ERROR_IO);
                    return;
                }
                listener.onRequestSuccess(adType, map);
            });
        });
    }

    /**
     * Downloads url to filePath, resuming from the part file filePath + ".part" with a Range
     * header and renaming it when complete. The listener (may be null) is called on the main
     * looper. Downloads to the same path run one after another (e.g. two native blocks given the
     * same ad), so they never share the part file, and the finished file is replaced atomically.
     */
    public void rangeDownload(final String url, final String filePath, final DownloadListener listener) {
        ThreadPoolExecutorManager.getInstance().getNetExecutor().execute(() -> {
            // Interning makes equal path strings one object, so every download of that exact path
            // string takes the same lock; a second one waits on its executor thread until the
            // first ends.
            synchronized (filePath.intern()) {
                download(url, filePath, listener);
            }
        });
    }

    private void download(final String url, final String filePath, final DownloadListener listener) {
        File file = new File(filePath);
        File part = new File(filePath + ".part");
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            // A missing part file has length 0, so a fresh download asks for "bytes=0-".
            long done = part.length();
            conn = open(url);
            conn.setRequestProperty("Range", "bytes=" + done + "-");
            int code = conn.getResponseCode();
            // A 200 means the server sent the whole file, so counting restarts at 0 and the part
            // file is overwritten; a 206 continues after the stored bytes; any other status, such
            // as 416, fails.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            long length = conn.getContentLengthLong();
            // A 206 length counts only the remaining bytes, so the stored ones are added: a
            // 1000-byte part and a length of 4000 give total 5000.
            final long total = length < 0 ? -1 : done + length;
            if (listener != null) {
                onMain(listener::onDownloadStarted);
            }
            // The stream appends only when resuming (done > 0); with done 0 the part file is
            // truncated.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part, done > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // In the example above, after 1500 new bytes done is 2500 and percent is 50.0;
                    // with an unknown length the percent stays 0.
                    final double percent = total > 0 ? done * 100.0 / total : 0;
                    if (listener != null) {
                        onMain(() -> listener.onDownloadProcess(percent, total));
                    }
                }
            }
            // The part file becomes filePath in one step, replacing an older file; if the file
            // system can't move atomically, Files.move throws and the part file is kept.
            Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            if (listener != null) {
                onMain(listener::onDownloadCompleted);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "download " + url + ": " + e);
            if (listener != null) {
                onMain(() -> listener.onDownloadFailed(e.toString()));
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        return conn;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void onMain(Runnable runnable) {
        // Each post makes a new Handler on the main looper, and all posts share that looper's
        // queue, so one download's callbacks arrive in the order posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
