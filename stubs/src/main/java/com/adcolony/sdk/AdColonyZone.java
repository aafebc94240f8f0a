/** Stand-in for the AdColony SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.adcolony.sdk;

/** The zone a request was not filled for. */
public class AdColonyZone {

    private final String mZoneId;

    AdColonyZone(String zoneId) {
        mZoneId = zoneId;
    }

    @Override
    public String toString() {
        return "AdColonyZone " + mZoneId;
    }
}
