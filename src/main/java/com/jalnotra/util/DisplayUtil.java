package com.jalnotra.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen measures for AdLayout.
 */
public class DisplayUtil {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The screen's {width, height} in pixels: the whole display when real is set, else the area
     * left to apps (without system bars).
     */
    public static int[] getScreenSize(Context context, boolean real) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        if (real) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        return new int[]{size.x, size.y};
    }

    /**
     * The screen's diagonal in inches.
     */
    public static double getDeviceSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
    }

    /**
     * The status bar's height in pixels, 0 when the system defines none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * A plain rounded button background standing in for the named image; no art ships with the
     * SDK, so every name gets the same one.
     */
    public static Drawable createDrawable(Context context, String name) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.rgb(0x33, 0x99, 0xFF));
        drawable.setCornerRadius(4 * getDensity(context));
        return drawable;
    }
}
