package com.valretix;

import java.io.File;

/**
 * SDK-wide settings and flags.
 */
public class ValretixAdsConfig {

    /**
     * Turns on the acceptance log (AcceptanceTools).
     */
    public static boolean DEV_MODE = false;

    /**
     * Base address of the ad server; every config request and report goes below it.
     */
    public static String SERVER_URL = "http://127.0.0.1:8080/";

    /**
     * Cache roots for downloaded creatives, set by ValretixAds.init below the app's files dir.
     * Each ends with "/".
     */
    public static String AD_VIDEO_ROOT_PATH;
    public static String AD_HTML_ROOT_PATH;
    public static String AD_INTERSTITIAL_ROOT_PATH;
    public static String AD_NATIVE_ROOT_PATH;
    public static String AD_SPLASH_ROOT_PATH;

    /**
     * Set once LestoreAD.init has been posted in this process.
     */
    public static boolean lenovoStatus = false;

    static void setRootPath(File base) {
        String root = new File(base, "valretix").getAbsolutePath() + "/";
        AD_VIDEO_ROOT_PATH = root + "video/";
        AD_HTML_ROOT_PATH = root + "html/";
        AD_INTERSTITIAL_ROOT_PATH = root + "interstitial/";
        AD_NATIVE_ROOT_PATH = root + "native/";
        AD_SPLASH_ROOT_PATH = root + "splash/";
    }
}
