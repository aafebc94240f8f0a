package com.valretix.config;

/**
 * Holds the interstitial configuration as AdConfigAnalysis sets it (ConfigProcessor's plain storage).
 */
public class InterstitialConfigManager extends ConfigProcessor {
}
