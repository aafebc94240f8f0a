/*
 * Puts the own DSP behind the splash platform interface. preload stores the activity and listener,
 * syncs the type-4 DSP config for one block, and when the sync ends either keeps the ad data or
 * reports failure. show later passes that kept data and the same listener to SplashAdxStrategy.
 * Because both calls share these fields, show works with whatever the latest preload stored.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.ConfigProcessor;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.SplashAdListener;
import com.valretix.properties.ClientProperties;
import com.valretix.strategy.SplashAdxStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * The own DSP as a splash platform. preload loads the DSP splash ad (type 4) and is ready once an
 * ad is held; show runs SplashAdxStrategy with it in the container.
 */
public class AdxSplash extends BaseSplashPlatform {

    public static final String NAME = "Adx";

    private Activity mActivity;
    private SplashAdListener mListener;
    private AdData mAdData;
    /**
     * 0 before any preload. Then 1 while syncing, 2 with data, 4 with none, and 3 once show runs.
     */
    private int mStatusCode = 0;

    @Override
    public void preload(Activity activity, String appKey, String appSecret, String thirdBlockId,
                        final String ourBlockId, SplashAdListener listener) {
        mActivity = activity;
        mListener = listener;
        mStatusCode = 1;
        // The app key comes from ClientProperties rather than from the appKey argument. appSecret
        // and thirdBlockId are not used.
        Context context = activity.getApplicationContext();
        AdConfigAnalysis.getInstance().syncDspConfig(context, ClientProperties.getAppKey(), 4,
                new String[]{ourBlockId}, IdsUtil.getChannel(context), new AdConfigRequestListener() {
                    @Override
                    public void onFinished(String requestBlockId) {
                        // Looked up by type 4 rather than by ourBlockId, unlike AdxNative, which
                        // looks up by block id.
                        ConfigProcessor processor = AdConfigAnalysis.getInstance().getConfigProcessor(4);
                        AdData data = processor == null ? null : processor.getAdData();
                        if (data == null || data.getAdInfos() == null || data.getAdInfos().isEmpty()) {
                            mStatusCode = 4;
                            if (mListener != null) {
                                mListener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "adx splash has no ad");
                            }
                            return;
                        }
                        // The data is stored before the status becomes 2 and before onAdsReady, so
                        // a show started from that callback already finds it.
                        mAdData = data;
                        mStatusCode = 2;
                        if (mListener != null) {
                            mListener.onAdsReady(ourBlockId);
                        }
                    }
                });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        return mStatusCode;
    }

    /**
     * Runs SplashAdxStrategy on the held ad; its events go to the preload listener.
     */
    @Override
    public void show(ViewGroup container, String thirdBlockId, String ourBlockId) {
        // show sets 3 without checking for 2 first. The status stays 3 until the next preload.
        mStatusCode = 3;
        Map<String, Object> params = new HashMap<>();
        // SplashAdxStrategy receives the ad under the key "AdData" in its params map.
        params.put("AdData", mAdData);
        new SplashAdxStrategy(mActivity, container, ourBlockId, mListener).parseData(params);
    }
}
