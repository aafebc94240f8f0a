/** Stand-in for the Chartboost SDK: a plain simulated ad network, so the adapters run. Nothing is fetched. */
package com.chartboost.sdk.Model;

public class CBError {

    /** Why an ad could not be loaded or shown. */
    public enum CBImpressionError {
        NO_AD_FOUND
    }

    /** Why a click could not be recorded; the simulation never records clicks that fail. */
    public enum CBClickError {
    }
}
