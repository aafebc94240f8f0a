/** Stand-in for the AppLovin SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);

    void videoPlaybackBegan(AppLovinAd ad);
}
