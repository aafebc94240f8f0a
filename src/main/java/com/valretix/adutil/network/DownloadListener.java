package com.valretix.adutil.network;

/**
 * Progress of one file download.
 */
public interface DownloadListener {

    void onDownloadStarted();

    /**
     * @param percent 0..100
     * @param total   the file's full length in bytes, -1 when unknown
     */
    void onDownloadProcess(double percent, long total);

    void onDownloadFailed(String cause);

    void onDownloadCompleted();
}
