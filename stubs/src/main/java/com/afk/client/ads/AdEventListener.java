/** Stand-in for the AFK (Yezi) ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.afk.client.ads;

public interface AdEventListener {
    void onNetRequestError(String message);

    void onAdExist(boolean isAdExist, long adData);

    void onVideoCached(boolean isCached);

    void onVideoError(String message);

    void onVideoStart();

    void onDownloadStart();

    void onLandingPageClose(boolean clickClose);

    void onVideoCompletion(boolean skip);

    void onVideoClose(int watchSeconds);
}
