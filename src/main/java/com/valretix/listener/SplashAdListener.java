/*
 * Callbacks for the life of one splash ad, keyed by block id. AdxSplash calls onAdsReady or
 * onAdsFailure after its config sync and hands the listener to SplashAdxStrategy for the rest.
 */
package com.valretix.listener;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;

/**
 * Events of a splash ad.
 */
public interface SplashAdListener {

    void onAdsReady(String blockId);

    void onAdsPresent(String blockId);

    void onAdsClick(String blockId);

    void onAdsDismissed(String blockId, ValretixAds.FinishState state);

    void onAdSkip(long usedMillis);

    void onAdsFailure(String blockId, ValretixAdsError error, String msg);
}
