/** Stand-in for the AdColony SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

/** A filled ad; it plays once: onOpened, then the reward listener's onReward for its zone. */
public class AdColonyInterstitial {

    private final String mZoneId;
    private final AdColonyInterstitialListener mListener;
    private boolean mShown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        mZoneId = zoneId;
        mListener = listener;
    }

    /** Returns false when this ad was already shown. */
    public boolean show() {
        if (mShown) {
            return false;
        }
        mShown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            mListener.onOpened(this);
            AdColonyRewardListener rewardListener = AdColony.getRewardListener();
            if (rewardListener != null) {
                rewardListener.onReward(new AdColonyReward(mZoneId));
            }
        });
        return true;
    }
}
