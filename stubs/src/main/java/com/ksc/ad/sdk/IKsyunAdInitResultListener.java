/** Stand-in for the Kingsoft (Ksyun) ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.ksc.ad.sdk;

import java.util.Map;

public interface IKsyunAdInitResultListener {
    void onSuccess(Map<String, String> info);

    void onFailure(int code, String message);
}
