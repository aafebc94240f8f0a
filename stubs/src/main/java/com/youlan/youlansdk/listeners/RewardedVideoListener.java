/** Stand-in for the Youlan ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.youlan.youlansdk.listeners;

public interface RewardedVideoListener {
    void finished();

    void wasSuccessfulView();

    void onPlayStarted(int durationSeconds, boolean isReplay);

    void onAdReady();

    void failed(String message);

    void closed();

    void browserClosed();
}
