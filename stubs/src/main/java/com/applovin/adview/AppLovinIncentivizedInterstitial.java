/** Stand-in for the AppLovin SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.valretix.stub.Viewer;

import java.util.HashMap;

/**
 * Holds at most one loaded ad. A preload answers on the main looper: it fails with error -1 when
 * AppLovinSdk.initializeSdk has not run, otherwise it is filled. A show consumes the ad and runs
 * displayed, playback began, playback ended, reward verified (only when the Viewer watched it
 * fully) and hidden.
 */
public class AppLovinIncentivizedInterstitial {

    private AppLovinAd mAd;

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!AppLovinSdk.isInitialized()) {
                listener.failedToReceiveAd(-1);
                return;
            }
            if (mAd == null) {
                mAd = new AppLovinAd();
            }
            listener.adReceived(mAd);
        });
    }

    public boolean isAdReadyToDisplay() {
        return mAd != null;
    }

    public void show(Activity activity, final AppLovinAdRewardListener reward, final AppLovinAdVideoPlaybackListener playback,
            final AppLovinAdDisplayListener display, AppLovinAdClickListener click) {
        final AppLovinAd ad = mAd;
        if (ad == null) {
            return;
        }
        mAd = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            display.adDisplayed(ad);
            playback.videoPlaybackBegan(ad);
            boolean full = Viewer.watchesToEnd;
            playback.videoPlaybackEnded(ad, full ? 100 : 30, full);
            if (full) {
                reward.userRewardVerified(ad, new HashMap<String, String>());
            }
            display.adHidden(ad);
        });
    }
}
