/** Stand-in for the Xiaomi ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.xiaomi.ad;

import android.content.Context;
import android.util.Log;

/** SDK start: ads load only after initialize with a non-empty app id. */
public class AdSdk {
    static String sAppId;
    static boolean sDebug;

    public static void initialize(Context context, String appId) {
        sAppId = appId;
    }

    public static void setDebugOn() {
        sDebug = true;
    }

    /** The app id given to initialize, or null. */
    public static String getAppId() {
        return sAppId;
    }

    /** Logs when debug is on. */
    public static void log(String msg) {
        if (sDebug) Log.d("AdSdk", msg);
    }
}
