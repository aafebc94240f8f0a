/** Stand-in for the Youlan ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.youlan.youlansdk.listeners;

public interface AdManagerListener {
    void initSuccess();

    void initFailed();
}
