/** Stand-in for the Youlan ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.youlan.youlansdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youlan.youlansdk.listeners.AdManagerListener;

/** SDK start: init succeeds with a non-empty client id, on the main looper. Videos load only after it. */
public class AdManager {
    private static AdManager sInstance;
    private static String sClientId;
    private static AdManagerListener sListener;
    private static boolean sInitialized;

    public static synchronized AdManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdManager();
        }
        return sInstance;
    }

    public static void setClientId(String clientId) {
        sClientId = clientId;
    }

    public static void setManagerListener(AdManagerListener listener) {
        sListener = listener;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public void init(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            sInitialized = !TextUtils.isEmpty(sClientId);
            if (sListener == null) return;
            if (sInitialized) sListener.initSuccess();
            else sListener.initFailed();
        });
    }
}
