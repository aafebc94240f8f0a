/** Stand-in for the Aliyun NGA SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package cn.sirius.nga;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.sirius.nga.properties.NGAVideoProperties;

import java.util.Map;

/**
 * Init and loads answer on the main looper. Init succeeds when the config holds a non-empty
 * "appId". A load is filled when the SDK is initialised and the position id is not empty;
 * otherwise it fails with error -1.
 */
public class NGASDK {

    private boolean mInitialised;

    public interface InitCallback {
        void success();

        void fail(Throwable throwable);
    }

    public void init(Activity activity, Map<String, Object> config, final InitCallback callback) {
        final Object appId = config == null ? null : config.get("appId");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId instanceof String && !TextUtils.isEmpty((String) appId)) {
                mInitialised = true;
                callback.success();
            } else {
                callback.fail(new IllegalArgumentException("appId missing"));
            }
        });
    }

    public void loadAd(final NGAVideoProperties properties) {
        new Handler(Looper.getMainLooper()).post(() -> properties.answerLoad(mInitialised));
    }
}
