/** Stand-in for the AppLovin SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.applovin.sdk;

/** One loaded ad. */
public class AppLovinAd {
}
