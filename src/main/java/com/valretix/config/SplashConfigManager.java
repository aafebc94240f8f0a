package com.valretix.config;

/**
 * Holds the splash configuration as AdConfigAnalysis sets it (ConfigProcessor's plain storage).
 */
public class SplashConfigManager extends ConfigProcessor {
}
