package com.valretix.adutil.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valretix.common.utils.LogUtil;

import java.lang.ref.WeakReference;

/**
 * The developer acceptance log (DEV_MODE): collects the interface calls and shows them over the
 * activity. A tap on the overlay closes it.
 */
public class AcceptanceTools {
    private static final String TAG = "ValretixAds_AcceptanceTools";
    private static AcceptanceTools sInstance;
    private final StringBuilder mLog = new StringBuilder();
    private WeakReference<TextView> mShown = new WeakReference<>(null);

    public static synchronized AcceptanceTools getInstance() {
        if (sInstance == null) {
            sInstance = new AcceptanceTools();
        }
        return sInstance;
    }

    /**
     * Appends a line (the caller ends it) to the log.
     */
    public synchronized void setInterfaceInfo(String line) {
        mLog.append(line);
        LogUtil.d(TAG, line);
    }

    /**
     * Shows the log full screen over the activity, or refreshes the overlay already shown there.
     */
    public void open(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            String text;
            synchronized (this) {
                text = mLog.toString();
            }
            TextView shown = mShown.get();
            if (shown != null && shown.getContext() == activity && shown.getParent() != null
                    && shown.getParent().getParent() != null) {
                shown.setText(text);
                return;
            }
            ScrollView scrollView = new ScrollView(activity);
            scrollView.setBackgroundColor(0xE0000000);
            TextView textView = new TextView(activity);
            textView.setTextColor(Color.WHITE);
            textView.setPadding(24, 24, 24, 24);
            textView.setText(text);
            scrollView.addView(textView);
            scrollView.setOnClickListener(v -> ((ViewGroup) v.getParent()).removeView(v));
            activity.addContentView(scrollView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mShown = new WeakReference<>(textView);
        });
    }
}
