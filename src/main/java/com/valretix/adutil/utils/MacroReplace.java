package com.valretix.adutil.utils;

import android.content.Context;

import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.ContextUtil;

import java.util.List;

/**
 * Fills the macros of the DSP tracking URLs with device values: __TS__ (time in millis),
 * __OS__ ("android"), __DEVICEID__.
 */
public class MacroReplace {

    /**
     * Replaces the macros in place in every AdInfo's show and click URLs.
     */
    public static void replaceMacro(Context context, AdData adData) {
        if (adData == null || adData.getAdInfos() == null) {
            return;
        }
        String ts = String.valueOf(System.currentTimeMillis());
        String deviceId = context == null ? "" : ContextUtil.getDeviceId(context);
        for (AdData.AdInfo info : adData.getAdInfos()) {
            AdData.EventTraking traking = info.getEventTraking();
            if (traking != null) {
                replace(traking.getReportDataShowUrls(), ts, deviceId);
                replace(traking.getReportDataClickUrls(), ts, deviceId);
            }
        }
    }

    private static void replace(List<String> urls, String ts, String deviceId) {
        if (urls == null) {
            return;
        }
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            if (url != null) {
                urls.set(i, url.replace("__TS__", ts).replace("__OS__", "android").replace("__DEVICEID__", deviceId));
            }
        }
    }
}
