/*
 * Every callback names its ad block; dismissal adds how the ad ended, and failure adds an error
 * kind and a message.
 */
package com.valretix;

/**
 * Callbacks of ValretixVideoAd to the app.
 */
public interface IValretixAdsListener {

    void onAdsReady(String blockId);

    void onAdsPresent(String blockId);

    void onAdsClick(String blockId);

    void onAdsDismissed(String blockId, ValretixAds.FinishState state);

    void onAdsFailure(String blockId, ValretixAdsError error, String msg);
}
