/** Stand-in for the Lenovo Lestore ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.lestore.ad.sdk.listener;

public interface VideoAdvertListener {
    void onVideoRequestSuccess();

    void onVideoRequestFailed(String message);

    void onVideoShowSuccess();

    void onVideoDismiss();
}
