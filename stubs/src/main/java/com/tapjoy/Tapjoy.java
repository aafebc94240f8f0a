/** Stand-in for the Tapjoy SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.tapjoy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Hashtable;

/**
 * The SDK's static entry point. connect succeeds with a non-empty SDK key and fails with an empty
 * one; placements request content only when connected. Nothing is shown while the activity is
 * stopped. Callbacks come on the main looper.
 */
public class Tapjoy {
    static volatile boolean sConnected;
    static volatile boolean sStopped;
    static boolean sDebug;

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void log(String msg) {
        if (sDebug) Log.d("Tapjoy", msg);
    }

    public static void onActivityStart(Activity activity) {
        sStopped = false;
    }

    public static void onActivityStop(Activity activity) {
        sStopped = true;
    }

    /** flags: "TJC_OPTION_ENABLE_LOGGING" -> "true" turns the SDK log on. */
    public static void connect(Activity activity, final String sdkKey, Hashtable<String, Object> flags, final TJConnectListener listener) {
        sDebug = "true".equals(String.valueOf(flags.get("TJC_OPTION_ENABLE_LOGGING")));
        post(() -> {
            sConnected = !TextUtils.isEmpty(sdkKey);
            log("connect: " + sConnected);
            if (sConnected) listener.onConnectSuccess();
            else listener.onConnectFailure();
        });
    }

    public static void setDebugEnabled(boolean enabled) {
        sDebug = enabled;
    }
}
