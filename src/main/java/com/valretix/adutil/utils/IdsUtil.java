package com.valretix.adutil.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Ids read from the app's manifest and from URLs.
 */
public class IdsUtil {

    /**
     * The app's "VALRETIX_CHANNEL" manifest meta-data, or "" when absent.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("VALRETIX_CHANNEL");
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The URL's last path segment without query or fragment, e.g. "a.png" for
     * "http://h/x/a.png?v=1"; "" for null.
     */
    public static String getFileAllNameByUrl(String url) {
        if (url == null) {
            return "";
        }
        String path = url.split("[?#]", 2)[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
