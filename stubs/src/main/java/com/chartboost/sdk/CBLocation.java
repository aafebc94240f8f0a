/** Stand-in for the Chartboost SDK: a plain simulated ad network, so the adapters run. Nothing is fetched. */
package com.chartboost.sdk;

public class CBLocation {
    public static final String LOCATION_DEFAULT = "Default";
}
