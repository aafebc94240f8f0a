/** Stand-in for the AdColony SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.adcolony.sdk;

public class AdColonyAppOptions {

    private String mUserId;

    public AdColonyAppOptions setUserID(String userId) {
        mUserId = userId;
        return this;
    }
}
