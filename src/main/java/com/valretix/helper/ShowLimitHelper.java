package com.valretix.helper;

import android.text.TextUtils;

import com.valretix.adutil.parser.ShowLimit;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Daily show counts, one ShowLimit per key, stored as JSON in PrefUtil under "showLimit_" + key.
 * A count of an earlier day no longer applies: it reads as 0 and starts again.
 */
public class ShowLimitHelper {
    private static final String TAG = "ValretixAds_ShowLimitHelper";
    private static final String PREFIX = "showLimit_";

    /**
     * Stores a zero count for today where none is stored or the stored one is of an earlier day.
     */
    public static synchronized void syncShowLimit(String key) {
        ShowLimit stored = read(key);
        if (stored == null || !today().equals(stored.getDay())) {
            save(key, 0);
        }
    }

    /**
     * The count of the key for today (0 when the stored one is of an earlier day), or null when
     * nothing is stored.
     */
    public static synchronized ShowLimit getShowLimit(String key) {
        ShowLimit stored = read(key);
        if (stored != null && !today().equals(stored.getDay())) {
            stored.setImpression(0);
            stored.setDay(today());
        }
        return stored;
    }

    /**
     * Adds one show to today's count of the key and stores it.
     */
    public static synchronized void updateShowLimit(String key) {
        ShowLimit current = getShowLimit(key);
        save(key, current == null ? 1 : current.getImpression() + 1);
    }

    private static ShowLimit read(String key) {
        String value = PrefUtil.getString(PREFIX + key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            ShowLimit showLimit = new ShowLimit();
            showLimit.decode(new JSONObject(value));
            return showLimit;
        } catch (JSONException e) {
            LogUtil.e(TAG, "bad show limit of " + key + ": " + value);
            return null;
        }
    }

    private static void save(String key, int impression) {
        ShowLimit showLimit = new ShowLimit();
        showLimit.setImpression(impression);
        showLimit.setDay(today());
        PrefUtil.putString(PREFIX + key, showLimit.toString());
        LogUtil.d(TAG, key + " -> " + showLimit);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
