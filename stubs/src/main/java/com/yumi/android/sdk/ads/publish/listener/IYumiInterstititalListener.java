/** Stand-in for the Yumi ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.yumi.android.sdk.ads.publish.listener;

/** Events of a YumiInterstitial. */
public interface IYumiInterstititalListener {
    void onInterstitialPrepared();

    void onInterstitialPreparedFailed(String error);

    void onInterstitialExposure();

    void onInterstitialClicked();

    void onInterstitialClosed();
}
