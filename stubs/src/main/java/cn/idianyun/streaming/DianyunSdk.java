/** Stand-in for the Dianyun (Changxian) streaming SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package cn.idianyun.streaming;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.idianyun.streaming.listener.DYSdkListener;
import cn.idianyun.streaming.listener.OnCheckPlayableListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A block id is playable when the SDK was initialised with a non-empty app key and the id is
 * positive. checkPlayable answers on the main looper. launch runs onStart then onStop for a
 * playable block, and only onStop (the session ends at once) for any other.
 */
public class DianyunSdk {

    private static DianyunSdk sInstance;
    private String mAppKey;

    public static DianyunSdk getInstance() {
        if (sInstance == null) {
            sInstance = new DianyunSdk();
        }
        return sInstance;
    }

    public static void initSdk(Context context, String appKey) {
        getInstance().mAppKey = appKey;
    }

    /** Releases the SDK; a later getInstance starts uninitialised. */
    public static void finiSdk() {
        sInstance = null;
    }

    public void checkPlayable(final List<Integer> blockIds, final OnCheckPlayableListener listener) {
        final List<Integer> ids = new ArrayList<>(blockIds);
        new Handler(Looper.getMainLooper()).post(() -> {
            List<Boolean> playables = new ArrayList<>();
            for (Integer id : ids) {
                playables.add(isPlayable(id));
            }
            listener.onCheckPlayable(ids, playables);
        });
    }

    /** The boolean argument is passed through by the adapter; the simulation does not use it. */
    public void launch(Activity activity, final DYSdkListener listener, final int blockId, boolean flag) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isPlayable(blockId)) {
                listener.onStart();
            }
            listener.onStop();
        });
    }

    private boolean isPlayable(Integer blockId) {
        return !TextUtils.isEmpty(mAppKey) && blockId != null && blockId > 0;
    }
}
