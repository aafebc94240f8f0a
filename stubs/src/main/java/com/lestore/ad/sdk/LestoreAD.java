/** Stand-in for the Lenovo Lestore ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.lestore.ad.sdk;

import android.content.Context;

/** SDK start: a VideoAdvert loads only after init. */
public class LestoreAD {
    static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
