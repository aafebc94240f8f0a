/** Stand-in for the AFK (Yezi) ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.afk.client.ads;

/** The settings given to ADSDK.init. */
public class AYAdParams {
    boolean logSwitch;
    boolean closeShow;
    String appId;
    String adSlotId;
    AdEventListener listener;

    public AYAdParams setLogSwitch(boolean on) {
        logSwitch = on;
        return this;
    }

    public AYAdParams setCloseShow(boolean show) {
        closeShow = show;
        return this;
    }

    public AYAdParams setmAppId(String id) {
        appId = id;
        return this;
    }

    public AYAdParams setmAdSlotId(String id) {
        adSlotId = id;
        return this;
    }

    public AYAdParams setAdEventListener(AdEventListener l) {
        listener = l;
        return this;
    }
}
