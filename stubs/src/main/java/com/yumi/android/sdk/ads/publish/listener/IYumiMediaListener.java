/** Stand-in for the Yumi ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.yumi.android.sdk.ads.publish.listener;

public interface IYumiMediaListener {
    void onMediaClicked();

    void onMediaClosed();

    void onMediaExposure();

    void onMediaIncentived();
}
