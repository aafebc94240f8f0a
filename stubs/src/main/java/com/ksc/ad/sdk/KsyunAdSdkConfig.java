/** Stand-in for the Kingsoft (Ksyun) ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.ksc.ad.sdk;

/** Settings given to init. */
public class KsyunAdSdkConfig {
    private int mSdkEnvironment;
    private boolean mRequestPermission;
    private boolean mShowCloseBtn;

    public void setSdkEnvironment(int environment) {
        mSdkEnvironment = environment;
    }

    public int getSdkEnvironment() {
        return mSdkEnvironment;
    }

    public void setEnabeSdkRequestPermission(boolean enable) {
        mRequestPermission = enable;
    }

    public void setShowCloseBtnOfRewardVideo(boolean show) {
        mShowCloseBtn = show;
    }
}
