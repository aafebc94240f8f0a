/*
 * Wraps the Domob independent video SDK as a BaseVideoPlatform. Preload initialises the SDK and
 * registers a DomobListener on the UI thread the first time; later calls reuse a finished cache or
 * ask the SDK to check availability, and show reports and presents the video. The listener turns
 * SDK callbacks into report events and VideoEventListener calls and keeps mStatusCode,
 * isCacheReady and isReward, which the outer methods read.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.pad.android_independent_video_sdk.IndependentVideoAvailableState;
import com.pad.android_independent_video_sdk.IndependentVideoListener;
import com.pad.android_independent_video_sdk.IndependentVideoManager;

public class DomobVideo extends BaseVideoPlatform {

    public static final String NAME = "Domob";
    public final static String VERSION = "1.1.2";
    public static final String CLASS_NAME = "com.pad.android_independent_video_sdk.IndependentVideoManager";
    private static final String TAG = "ValretixAds_DomobVideo";

    private int mStatusCode = 0; //0=未开始，1=开始请求，2=请求成功，3=开始播放，4=请求不到
    /**
     * True only after videoVailable reports a finished cache; a repeat preload then reports status
     * 2 without asking the SDK again.
     */
    private boolean isCacheReady;

    private String mAppkey = "";
    private VideoEventListener mVideoEventListener;
    private Activity mActivity;

    private String mOurBlockId = "";
    private DomobListener mDomobListener;
    /**
     * Set in videoCompletePlay, read and reset in videoDidClosed, and cleared by load and play
     * errors.
     */
    private boolean isReward;

    /**
     * The listener is removed from the SDK and dropped, so a later preload registers it again.
     */
    public void onDestroy() {
        if (mDomobListener != null) {
            IndependentVideoManager.newInstance().removeIndependentVideoListener(mDomobListener);
            mDomobListener = null;
        }
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String key, String blockId, String secret, VideoEventListener listener) {

        // Class.forName throws when the Domob SDK is not on the classpath, and preload then
        // returns before storing anything.
        try {
            Class c = Class.forName(CLASS_NAME);
            if (c == null) {
                LogUtil.e(TAG, "Domob is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        mVideoEventListener = listener;
        mActivity = activity;

        if (!TextUtils.isEmpty(key)) {
            mAppkey = key;
        }
        LogUtil.i(TAG, "Domob preload: " + key);
        // Every preload that passes the class check sends this report and sets status 1 before any
        // SDK work.
        ReportHelper.Builder builder = new ReportHelper.Builder().
                setEventType("03").setDspId(NAME).
                setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        mStatusCode = 1;
        // mDomobListener is assigned inside the runnable, so it stays null until the UI thread has
        // run it.
        if (mDomobListener == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IndependentVideoManager.newInstance().init(mActivity, mAppkey);
                    IndependentVideoManager.newInstance().disableShowAlert(mActivity, false);
                    mDomobListener = new DomobListener();
                    IndependentVideoManager.newInstance().addIndependentVideoListener(mDomobListener);
                }
            });
        } else {
            // With a finished cache, status goes back to 2 at once; otherwise it stays 1 and
            // checkVideoAvailable is called with the given activity.
            if (isCacheReady) {
                mStatusCode = 2;
            } else {
                IndependentVideoManager.newInstance().checkVideoAvailable(activity);
            }
        }

    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "DomobVideo show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)){
            mOurBlockId = ourBlockId;
        }

        ReportHelper.Builder builder = new ReportHelper.Builder().
                setEventType("14").setBlockId(mOurBlockId).setDspId(NAME).
                setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // No readiness check is made here; playback results arrive only through the DomobListener
        // callbacks.
        IndependentVideoManager.newInstance().presentIndependentVideo(activity);
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    private class DomobListener implements IndependentVideoListener {

        //开始请求回调
        @Override
        public void videoDidStartLoad() {
            LogUtil.d(TAG, "Domob videoDidStartLoad");
            isCacheReady = false;
        }

        //请求结束回调，true-成功；false-失败
        @Override
        public void videoDidFinishLoad(boolean success) {
            LogUtil.d(TAG, "Domob videoDidFinishLoad-->" + success);
            // A false result makes no listener call, and neither branch changes mStatusCode, which
            // only videoVailable sets.
            if (success) {
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            }
        }

        //请求失败回调
        @Override
        public void videoDidLoadError(String error) {
            LogUtil.d(TAG, "Domob videoPlayError-->" + error);
            isReward = false;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, error);
            }
        }

        //关闭视频
        @Override
        public void videoDidClosed() {
            LogUtil.d(TAG, "Domob videoDidClosed");

            // The report goes out only for a completed viewing; the flag then goes to
            // onVideoFinished and is reset whether or not a listener is set, so the next close
            // starts from false.
            if(isReward){
                ReportHelper.Builder builder = new ReportHelper.Builder().
                        setEventType("08").setBlockId(mOurBlockId).setDspId(NAME).
                        setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }

            if(mVideoEventListener != null){
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }

            isReward = false;
        }

        //播放完成 需要在此回调里打点 用来判断是否给予奖励
        @Override
        public void videoCompletePlay() {
            LogUtil.d(TAG, "Domob videoCompletePlay");
            isReward = true;

            ReportHelper.Builder builder = new ReportHelper.Builder().
                    setEventType("07").setBlockId(mOurBlockId).setDspId(NAME).
                    setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        }

        //视频播放异常回调
        @Override
        public void videoPlayError(String error) {
            LogUtil.e(TAG, "Domob videoPlayError-->" + error);
            isReward = false;
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }

        //开始展示视频，供统计曝光
        @Override
        public void videoWillPresent() {
            LogUtil.d(TAG, "Domob videoWillPresent");

            ReportHelper.Builder builder = new ReportHelper.Builder().
                    setEventType("05").setBlockId(mOurBlockId).setDspId(NAME).
                    setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if(mVideoEventListener != null){
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }

        }

        /*视频状态回调
        * VideoStateDownloading         //正在缓存
        * VideoStateFinishedCache       //缓存完毕
        * VideoStateNoExist             //没有视频
        * */
        @Override
        public void videoVailable(IndependentVideoAvailableState state) {

            // Downloading and no-video both clear isCacheReady and set status 4; only a finished
            // cache sets status 2, marks the cache ready and sends a report. For example,
            // Downloading followed by FinishedCache makes getStatusCode return 4 and then 2.
            switch (state) {
                case VideoStateDownloading:
                    LogUtil.d(TAG, "Domob VideoStateDownloading");
                    isCacheReady = false;
                    mStatusCode = 4;
                    break;
                case VideoStateFinishedCache:
                    LogUtil.d(TAG, "Domob VideoStateFinishedCache");
                    isCacheReady = true;
                    mStatusCode = 2;

                    ReportHelper.Builder builder = new ReportHelper.Builder().
                            setEventType("04").setDspId(NAME).
                            setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(builder);
                    break;
                case VideoStateNoExist:
                    LogUtil.d(TAG, "Domob VideoStateNoExist");
                    isCacheReady = false;
                    mStatusCode = 4;
                    break;
                default:
                    break;
            }
        }

    }

}
