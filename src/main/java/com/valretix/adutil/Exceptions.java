package com.valretix.adutil;

import com.valretix.common.utils.LogUtil;

/**
 * Logs an SDK usage error; the caller decides whether to throw.
 */
public class Exceptions {
    private static final String TAG = "ValretixAds_Exceptions";

    public static void error(String msg) {
        LogUtil.e(TAG, msg);
    }
}
