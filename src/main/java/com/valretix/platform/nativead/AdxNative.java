/*
 * Loads one block's own-DSP native ad in the background, starting from construction. It first runs
 * a DSP config sync for that block alone, then downloads the first ad info through CacheManager.
 * Progress is visible only through the status field: the nested callbacks write it and
 * getStatusCode reads it, whatever block id the caller passes.
 */
package com.valretix.platform.nativead;

import android.content.Context;

import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.cache.CacheManager;
import com.valretix.common.utils.LogUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.ConfigProcessor;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.properties.ClientProperties;

/**
 * The own DSP as a native platform of one block. Created by NativeFactory, it loads the block's
 * DSP ad at once and downloads its images: status 1 while loading, 2 when downloaded, 4 on failure.
 */
public class AdxNative extends BaseNativePlatform {

    public static final String NAME = "Adx";
    private static final String TAG = "ValretixAds_AdxNative";

    private final String mOurBlockId;
    /**
     * Volatile, so a status written by a sync or download callback is seen by a reader on another
     * thread.
     */
    private volatile int mStatusCode = 0;

    public AdxNative(String ourBlockId) {
        mOurBlockId = ourBlockId;
        // Each new instance requests the config again. Nothing retries once the status reaches 4.
        load();
    }

    @Override
    public int getStatusCode(String blockId) {
        // The argument is ignored because one instance serves one block.
        return mStatusCode;
    }

    private void load() {
        mStatusCode = 1;
        final Context context = ClientProperties.getApplicationContext();
        // Requests the DSP config with type 5 for this block only. The listener runs once the
        // request has ended.
        AdConfigAnalysis.getInstance().syncDspConfig(context, ClientProperties.getAppKey(), 5,
                new String[]{mOurBlockId}, IdsUtil.getChannel(context), new AdConfigRequestListener() {
                    @Override
                    public void onFinished(String requestBlockId) {
                        // The processor is looked up by this block id; the requestBlockId argument
                        // is not used.
                        ConfigProcessor processor = AdConfigAnalysis.getInstance().getConfigProcessor(mOurBlockId);
                        AdData data = processor == null ? null : processor.getAdData();
                        // A missing processor, missing ad data or an empty ad list all end as
                        // failure, and no download starts.
                        if (data == null || data.getAdInfos() == null || data.getAdInfos().isEmpty()) {
                            LogUtil.w(TAG, mOurBlockId + " has no DSP ad");
                            mStatusCode = 4;
                            return;
                        }
                        // Only the first ad info is downloaded; any later entries are ignored.
                        CacheManager.getInstance().startDownload(context, data.getAdInfos().get(0),
                                new DownloadListener() {
                                    @Override
                                    public void onDownloadStarted() {
                                    }

                                    // Start and progress events are ignored, so the status stays 1
                                    // until the download completes or fails.
                                    @Override
                                    public void onDownloadProcess(double percent, long total) {
                                    }

                                    @Override
                                    public void onDownloadFailed(String cause) {
                                        LogUtil.w(TAG, mOurBlockId + " download failed: " + cause);
                                        mStatusCode = 4;
                                    }

                                    @Override
                                    public void onDownloadCompleted() {
                                        LogUtil.d(TAG, mOurBlockId + " ready");
                                        mStatusCode = 2;
                                    }
                                });
                    }
                });
    }
}
