package com.valretix.adutil.network;

import android.content.Context;
import android.text.TextUtils;

import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.ContextUtil;
import com.valretix.properties.ClientProperties;

/**
 * Reports of the project's own DSP ("Adx") ads: SSP type 1 with the device fields.
 */
public class AdxReportHelper {

    private static final String DSP_ID = "Adx";

    /**
     * Adds the ad type, the DSP id and the device fields (os, deviceId, network) to the builder.
     */
    public static ReportHelper.Builder addExtraInfo(int adType, ReportHelper.Builder builder) {
        builder.setAdType(adType).setDspId(DSP_ID).put("os", "android");
        Context context = ClientProperties.getApplicationContext();
        if (context != null) {
            builder.put("deviceId", ContextUtil.getDeviceId(context))
                    .put("network", ContextUtil.getSimpleNetwork(context));
        }
        return builder;
    }

    public static void report(AdData.AdInfo info, String eventType) {
        report(info, null, eventType);
    }

    /**
     * Reports one event of a DSP ad under ourBlockId, or the ad's pBlockId when that is empty;
     * event "16" (splash skip) also carries the ad's used time.
     */
    public static void report(AdData.AdInfo info, String ourBlockId, String eventType) {
        if (info == null) {
            return;
        }
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType)
                .setSspType(1)
                .setBlockId(TextUtils.isEmpty(ourBlockId) ? info.getpBlockId() : ourBlockId);
        if ("16".equals(eventType)) {
            builder.put("usedTime", info.getpUsedTime());
        }
        ReportHelper.getInstance().postReport(addExtraInfo(info.getpAdType(), builder));
    }
}
