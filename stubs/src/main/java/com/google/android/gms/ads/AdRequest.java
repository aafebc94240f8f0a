/** Stand-in for the Google AdMob SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.google.android.gms.ads;

/** An ad request; the simulation needs nothing in it but its presence. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
