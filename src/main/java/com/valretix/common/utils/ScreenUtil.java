/*
 * Each method reads the Context's current resources, either the configuration's orientation or the
 * display metrics' pixel size.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen facts from the Context's resources.
 */
public class ScreenUtil {

    public static boolean isPortrait(Context context) {
        // Every orientation other than landscape, including undefined, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
