package com.valretix.adx.cache;

import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;

/**
 * Downloads the DSP creatives for CacheManager, one file per call.
 */
public class CacheDownloadManager {
    private static CacheDownloadManager sInstance;

    private CacheDownloadManager() {
    }

    public static synchronized CacheDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new CacheDownloadManager();
        }
        return sInstance;
    }

    /**
     * Fetches url into filePath on the net executor: written to a part file that is renamed when
     * complete (HttpHelper's resumable download). The listener (may be null) is called on the
     * main looper.
     */
    public void download(String url, String filePath, DownloadListener listener) {
        HttpHelper.getInstance().rangeDownload(url, filePath, listener);
    }
}
