/** Stand-in for the Vungle SDK, of this project's own small design: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.vungle.ads;

/** Events of the Vungle stand-in; each names its placement. */
public interface VungleListener {
    void onAdReady(String placementId);

    void onAdStart(String placementId);

    /** completed: the ad was watched to the end. */
    void onAdEnd(String placementId, boolean completed);

    void onAdClick(String placementId);

    void onError(String placementId, String message);
}
