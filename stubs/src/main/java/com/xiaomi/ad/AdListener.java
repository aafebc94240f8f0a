/** Stand-in for the Xiaomi ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.xiaomi.ad;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

public interface AdListener {
    void onAdLoaded();

    void onAdError(AdError error);

    void onAdEvent(AdEvent event);
}
