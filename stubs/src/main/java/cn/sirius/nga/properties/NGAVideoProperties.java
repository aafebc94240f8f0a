/** Stand-in for the Aliyun NGA SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package cn.sirius.nga.properties;

import android.app.Activity;
import android.text.TextUtils;

/** What to load (app and position id) and whom to tell. */
public class NGAVideoProperties {

    private final String mAppId;
    private final String mPosId;
    private NGAVideoListener mListener;

    public NGAVideoProperties(Activity activity, String appId, String posId) {
        mAppId = appId;
        mPosId = posId;
    }

    public void setListener(NGAVideoListener listener) {
        mListener = listener;
    }

    /** Called by the SDK's loadAd on the main looper: requested, then ready or error -1. */
    public void answerLoad(boolean initialised) {
        if (mListener == null) {
            return;
        }
        mListener.onRequestAd();
        if (!initialised || TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPosId)) {
            mListener.onErrorAd(-1, "no ad for position " + mPosId);
        } else {
            mListener.onReadyAd(new NGAVideoController(mListener));
        }
    }
}
