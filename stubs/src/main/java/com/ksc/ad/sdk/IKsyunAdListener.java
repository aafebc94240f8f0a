/** Stand-in for the Kingsoft (Ksyun) ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.ksc.ad.sdk;

public interface IKsyunAdListener {
    void onShowSuccess(String slotId);

    void onShowFailed(String slotId, int code, String message);

    void onADComplete(String slotId);

    void onADClick(String slotId);

    void onADClose(String slotId);
}
