/** Stand-in for the Google AdMob SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.google.android.gms.ads.reward;

/** The reward handed to onRewarded after a video played to its end. */
public class RewardItem {
}
