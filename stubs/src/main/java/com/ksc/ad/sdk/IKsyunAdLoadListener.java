/** Stand-in for the Kingsoft (Ksyun) ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.ksc.ad.sdk;

public interface IKsyunAdLoadListener {
    void onAdInfoSuccess();

    void onAdInfoFailed(int code, String message);

    void onAdLoaded(String appId);
}
