/** Stand-in for the Tapjoy SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
