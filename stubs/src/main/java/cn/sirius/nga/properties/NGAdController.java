/** Stand-in for the Aliyun NGA SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package cn.sirius.nga.properties;

/** Base of the controllers handed to onReadyAd. */
public abstract class NGAdController {

    /** Whether the controller still holds an ad that was not shown. */
    public abstract boolean hasCacheAd();
}
