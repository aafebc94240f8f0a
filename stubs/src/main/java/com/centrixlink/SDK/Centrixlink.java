/** Stand-in for the CentrixLink SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.centrixlink.SDK;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK caches ads by itself: starting it loads one ad, and so does the end of each showing.
 * A load answers every listener on the main looper with centrixLinkAdPlayability: true when the
 * SDK was started with a non-empty app id, false otherwise. playAD consumes the ad and runs will
 * show, did show and close ("playFinished" true); with no ad it reports a show failure.
 */
public class Centrixlink {

    private static Centrixlink sInstance;
    private final List<CentrixlinkVideoADListener> mListeners = new ArrayList<>();
    private String mAppId;
    private Object mDebugCallBack;
    private boolean mPlayable;

    public static Centrixlink sharedInstance() {
        if (sInstance == null) {
            sInstance = new Centrixlink();
        }
        return sInstance;
    }

    public void startWithAppID(Activity activity, String appId, String appSecret) {
        mAppId = appId;
        load();
    }

    public void addEventListeners(CentrixlinkVideoADListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeEventListeners(CentrixlinkVideoADListener listener) {
        mListeners.remove(listener);
    }

    public boolean isAdPlayable() {
        return mPlayable;
    }

    /** Receives the SDK's debug messages; the simulation sends none. */
    public void setDebugCallBack(Object callBack) {
        mDebugCallBack = callBack;
    }

    public void playAD(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, Object> info = new HashMap<>();
            if (!mPlayable) {
                info.put("error", "no ad is playable");
                for (CentrixlinkVideoADListener l : new ArrayList<>(mListeners)) {
                    l.centrixLinkVideoADShowFail(info);
                }
                return;
            }
            mPlayable = false;
            for (CentrixlinkVideoADListener l : new ArrayList<>(mListeners)) {
                l.centrixLinkVideoADWillShow(info);
                l.centrixLinkVideoADDidShow(info);
            }
            info.put("playFinished", Boolean.TRUE);
            for (CentrixlinkVideoADListener l : new ArrayList<>(mListeners)) {
                l.centrixLinkVideoADClose(info);
            }
            load();
        });
    }

    private void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            mPlayable = !TextUtils.isEmpty(mAppId);
            for (CentrixlinkVideoADListener l : new ArrayList<>(mListeners)) {
                l.centrixLinkAdPlayability(mPlayable);
            }
        });
    }
}
