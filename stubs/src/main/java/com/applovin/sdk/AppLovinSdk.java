/** Stand-in for the AppLovin SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    private static Context sContext;

    public static void initializeSdk(Context context) {
        sContext = context;
    }

    /** Whether initializeSdk has run; ads load only then. */
    public static boolean isInitialized() {
        return sContext != null;
    }
}
