package com.valretix.adx;

import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;

import java.io.File;

/**
 * The DSP interstitial entry; holds the check of its cached images.
 */
public class AdxAdInterstitialSDK {

    /**
     * Whether the bare file name exists below the interstitial cache root; an empty name does not.
     */
    public static boolean getImageFileIsExist(String fileName) {
        return !TextUtils.isEmpty(fileName) && new File(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + fileName).exists();
    }
}
