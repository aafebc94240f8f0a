/*
 * Callbacks an interstitial adapter sends as its ad is cached, fails, shows, is clicked and
 * closes, each keyed by our block id.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

/**
 * Events of an interstitial platform adapter.
 */
public interface InterstitialAdEventListener {

    void onCacheReady(String ourBlockId);

    void onAdFailed(String ourBlockId, ValretixAdsError error, String msg);

    void onAdShow(String ourBlockId, String platformName);

    void onAdClick(String ourBlockId);

    void onAdClose(String ourBlockId);
}
