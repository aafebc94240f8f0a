/** Stand-in for the Chartboost SDK: a plain simulated ad network, so the adapters run. Nothing is fetched. */
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level {
        ALL
    }
}
