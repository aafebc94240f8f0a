/*
 * Wraps a streaming-ad SDK that is addressed by integer block ids. preload parses the block id,
 * adds it to a list of distinct ids, initialises the SDK once and asks whether the listed ids are
 * playable. The playable callback sets status 2, and show launches only in that state. The launch
 * listener reports start, stop and click, and isReward links onStart to onStop. No shown callback
 * sets a code other than 2 or 3.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.idianyun.streaming.DianyunSdk;
import cn.idianyun.streaming.listener.DYSdkListener;
import cn.idianyun.streaming.listener.OnCheckPlayableListener;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Changxian视频平台
 */
public class ChangxianVideo extends BaseVideoPlatform {
    private static final String TAG = "ValretixAds_DianyunVideo";
    private static final int SECOND = 1000;
    private Context mContext;
    private Activity mActivity;
    private int mStatusCode = 0;
    private DianyunListener mListener;
    private VideoEventListener mVideoEventListener;
    private DianyunPlayableListener mPlayableListener;
    private String mOurBlockId = "";
    /**
     * Collects each distinct parsed id across preloads, while mBlockIdInt keeps only the last one,
     * which is the id show launches.
     */
    private List<Integer> mBlockIds = new ArrayList<>();
    private int mBlockIdInt;
    private boolean isInitSDk;
    private boolean isPreload;
    private boolean isReward;
    private String mAppkey;
    public final static String NAME = "Changxian";
    public final static String CLASS_NAME = "cn.idianyun.streaming.DianyunSdk";
    public final static String VERSION = "2.4.0";


    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "DianyunVideo getStatusCode" + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appkey, String blockId, String appSecret, VideoEventListener eventListener) {
        try {
            Class<?> cls = Class.forName(ChangxianVideo.CLASS_NAME);
            if (null == cls) {
                LogUtil.e(TAG,"Dianyun is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A null activity or empty appkey returns before the listener is stored. An empty blockId
        // is only logged, and the check runs on the ids already collected.
        if (activity == null) {
            LogUtil.e(TAG, "activity not be null");
            return;
        }
        mActivity = activity;
        mContext = activity.getApplicationContext();
        if (TextUtils.isEmpty(appkey)) {
            LogUtil.e(TAG, "appkey not be null");
            return;
        }
        mAppkey = appkey;
        if (TextUtils.isEmpty(blockId)) {
            LogUtil.e(TAG, "blockId not be null");
        } else {
            try {
                // A non-numeric id returns without checking. Preloading "12" twice leaves the list
                // as [12].
                mBlockIdInt = Integer.parseInt(blockId);
                if (!mBlockIds.contains(mBlockIdInt)) {
                    mBlockIds.add(mBlockIdInt);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        mVideoEventListener = eventListener;
        LogUtil.i(TAG, "DianyunVideo preload appkey-->" + mAppkey + " blockId-->" + blockId);
        // initSdk runs and the playable listener is built only on the first preload that gets this
        // far. Later preloads only check again.
        if (!isInitSDk) {
            isInitSDk = true;
            DianyunSdk.initSdk(mContext, mAppkey);
            mPlayableListener = new DianyunPlayableListener();
        }
        // Runs on every preload, so each preload can bring another onVideoReady.
        DianyunSdk.getInstance().checkPlayable(mBlockIds, mPlayableListener);
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "DianyunVideo show: " + activity);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // Any other status makes show a silent no-op with no failure callback. The launch listener
        // is built once, around the activity of the first show that reaches this point, and later
        // shows reuse it.
        if (mStatusCode == 2) {
            if (mListener == null) {
                mListener = new DianyunListener(activity);
            }
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("14")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            DianyunSdk.getInstance().launch(activity, mListener, mBlockIdInt,true);
        }
    }

    public void onDestroy() {
        // isInitSDk is not cleared here, so a later preload goes straight to checkPlayable.
        DianyunSdk.finiSdk();
    }

    @Override
    public String[] requiredPermission() {
        return new String[]{"android.permission.INTERNET"};
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    /**
     * 回调接口
     */
    private class DianyunPlayableListener implements OnCheckPlayableListener {

        @Override
        public void onCheckPlayable(List<Integer> blockIds, List<Boolean> playables) {
            LogUtil.d(TAG, "onCheckPlayable playable-->" + blockIds + "   " + playables);
            // Only the first result is read, and it belongs to the first collected id, not to
            // mBlockIdInt. After preloading "5" and then "7", show launches 7 while readiness
            // follows 5. A false result leaves the status unchanged.
            if (mBlockIds.size() > 0) {
                boolean isPlayable = playables.get(0);
                if (isPlayable) {
                    mStatusCode = 2;
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("04")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(builder);
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onVideoReady(mOurBlockId);
                    }
                }
            }
        }
    }

    /**
     * 回调接口
     */
    private class DianyunListener implements DYSdkListener {

        private WeakReference<Context> weakContext;

        public DianyunListener(Context context) {
            // The activity passed from show is held weakly, so this listener does not keep it
            // alive.
            weakContext = new WeakReference<Context>(context);
        }

        @Override
        public void onStart() {
            LogUtil.d(TAG, "onStart");
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            mStatusCode = 3;
            // The SDK tells no more of the play than its start and stop, so a started session
            // earns the reward.
            isReward = true;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        @Override
        public void onStop() {
            LogUtil.i(TAG, "Dianyun onStop");
            // "08" is sent only when isReward is set, and always ahead of "07". The same flag is
            // passed on as the finished flag, then cleared for the next session.
            if (isReward) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            isReward = false;
        }

        @Override
        public boolean onDownloadClick(String appLink) {
            // Reports "06" and forwards onVideoClick before returning true to the SDK.
            LogUtil.d(TAG, "Dianyun onDownloadClick-->" + appLink);
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
            return true;
        }
    }
}
