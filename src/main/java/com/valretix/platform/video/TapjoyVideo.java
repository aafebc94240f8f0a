/*
 * Adapts a Tapjoy rewarded placement named "Reward_VideoAd" to the BaseVideoPlatform contract. The
 * first preload, on the UI thread, starts the activity session and builds the placement with two
 * inner listeners. It then connects with the app key and requests content once the connection
 * succeeds. Later preloads only request content again. show checks availability and readiness on a
 * background video executor, then either plays the ad with a 14 report or calls onPlayFailed.
 * Placement and video callbacks set the static statusCode (4 failure, 2 ready, 1 shown, 3 started)
 * and isReward, send reports and forward events to the VideoEventListener.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ThreadPoolExecutorManager;
import com.valretix.listener.VideoEventListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

/**
 * tapjoy视频广告
 */
public class TapjoyVideo extends BaseVideoPlatform {

    public static final String NAME = "Tapjoy";
    public static final String VERSION = "11.11.0";
    private static final String TAG = "ValretixAds_TapjoyVideo";
    public static final String CLASS_NAME = "com.tapjoy.Tapjoy";
    /**
     * Static, so every instance reads and writes the same value; getStatusCode returns it.
     */
    public static int statusCode = 0;//播放状态
    private Context mContext;
    private Activity mActivity;
    private String mAppkey = "";
    private String mOurBlockId = "";//我们自己的blockId
    /**
     * Set by onContentShow and onVideoComplete and read in onContentDismiss to decide the 08
     * report and the finished flag.
     */
    public boolean isReward = false;

    /**
     * Null until the first preload's UI runnable runs; that runnable uses it to choose between
     * full setup and a plain content request.
     */
    private TJPlacement directPlayPlacement;
    private VideoEventListener mVideoEventListener;

    @Override
    public void preload(final Activity activity, final String appKey, String blockId, String appSecret, VideoEventListener listener) {
        try {
            // A missing class throws and returns; this null branch only logs, and preload carries
            // on.
            Class<?> tapjoyClass = Class.forName(CLASS_NAME);
            if (tapjoyClass == null) LogUtil.e(TAG, "Tapjoy is not exist!");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Null or empty arguments keep earlier values, so later calls may pass partial data, but
        // the first call needs a non-null activity because mActivity is used just below.
        if (null != listener) {
            mVideoEventListener = listener;
        }
        if (null != activity) {
            mActivity = activity;
        }
        if (null == mContext) {
            mContext = mActivity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }
        LogUtil.i(TAG, "TapjoyVideo preload");

        // Sent on every preload; onConnectSuccess sends a second 03 after a successful connect.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (directPlayPlacement == null) {
                    // Logging is turned on through the connect flags and turned off after connect
                    // is called.
                    Hashtable<String, Object> connectFlags = new Hashtable<>();
                    connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");//设置debug
                    // Starts the Tapjoy activity session; onStop ends it for the last stored
                    // activity.
                    Tapjoy.onActivityStart(mActivity);

                    TJPlacementListener directPlayListener = new TJPlacementImplListener();
                    TJPlacementVideoListener videoListener = new TJPlacementImplVideoListener();
                    //建立-和tapjoy的连接
                    directPlayPlacement = new TJPlacement(mContext, "Reward_VideoAd", directPlayListener);
                    directPlayPlacement.setVideoListener(videoListener);
                    Tapjoy.connect(mActivity, mAppkey, connectFlags, new TJConnectListener() {
                        @Override
                        public void onConnectSuccess() {
                            TapjoyVideo.this.onConnectSuccess(mActivity);
                        }

                        @Override
                        public void onConnectFailure() {
                            TapjoyVideo.this.onConnectFailure();
                        }
                    });
                    //取消debug
                    Tapjoy.setDebugEnabled(false);
                } else {
                    // Later preloads request content again without reconnecting.
                    directPlayPlacement.requestContent();
                }
            }
        });
    }

    /**
     * Reached from the connect listener; the null check stops a content request when no placement
     * has been built.
     */
    private void onConnectSuccess(final Context context) {
        LogUtil.d(TAG, "ourblock-->" + mOurBlockId);
        if (directPlayPlacement == null) {
            return;
        }
        ReportHelper.Builder builder0 = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder0);
        directPlayPlacement.requestContent();
    }

    private void onConnectFailure() {
        LogUtil.d(TAG, "Tapjoy onConnectFailure");
        // Only the status changes; the VideoEventListener gets no failure callback for a failed
        // connect.
        statusCode = 4;
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "Tapjoy show: " + ourBlockId);
        mActivity = activity;
        // Replaced on every call, unlike the app key in preload, and the reports and callbacks
        // below use it.
        mOurBlockId = ourBlockId;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                LogUtil.d(TAG, "Tapjoy show startTime-->" + startTime);
                // The content checks run on the video executor, off the UI thread, so the interval
                // logged below covers only posting the task, not the checks.
                ThreadPoolExecutorManager.getInstance().getVideoExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // preload's UI runnable must have built the placement before show runs.
                        boolean isAvailable = directPlayPlacement.isContentAvailable();
                        if (isAvailable) {
                            boolean isReady = directPlayPlacement.isContentReady();
                            // Content that is available but not ready fails to play, as missing
                            // content does.
                            if (isReady) {
                                ReportHelper.Builder builder0 = new ReportHelper.Builder()
                                        .setEventType("14")
                                        .setBlockId(mOurBlockId)
                                        .setDspId(NAME)
                                        .setDspVersion(VERSION);
                                ReportHelper.getInstance().reportVideo(builder0);
                                directPlayPlacement.showContent();
                            } else if (null != mVideoEventListener) {
                                mVideoEventListener.onPlayFailed(mOurBlockId);
                                statusCode = 4;
                            }
                        } else {
                            if (null != mVideoEventListener) {
                                mVideoEventListener.onPlayFailed(mOurBlockId);
                                statusCode = 4;
                            }
                        }
                    }
                });
                long endTime = System.currentTimeMillis();
                LogUtil.d(TAG, "Tapjoy show endTime-->" + endTime);
                LogUtil.d(TAG, "show time interval-->" + (endTime - startTime));
            }
        });
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "TapjoyVideo getStatusCode: " + statusCode);
        return statusCode;
    }

    public void onStop() {
        Tapjoy.onActivityStop(mActivity);
    }

    @Override
    public String[] requiredPermission() {
        return new String[] {
                "android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE"
        };
    }

    @Override
    public boolean dependOnGoogleService() {
        return true;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    /**
     * SDK回调
     */
    private class TJPlacementImplListener implements TJPlacementListener {
        private static final String TAG = "TJPlacementImplListener";

        /**
         * The 08 report goes out only when rewarded, the 07 on every dismiss. isReward is reset
         * only when a listener exists, so otherwise it carries into the next show.
         */
        @Override
        public void onContentDismiss(TJPlacement placement) {
            LogUtil.d(TAG, "Tapjoy onContentDismiss");
            if (isReward) {
                //播放完成奖励
                ReportHelper.Builder builder1 = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder1);
            }
            //DSP关闭
            ReportHelper.Builder builder2 = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder2);
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
                isReward = false;
            }
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            LogUtil.d(TAG, "Tapjoy onContentReady");
            //上报播放准备好了
            ReportHelper.Builder builder0 = new ReportHelper.Builder()
                    .setEventType("04")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder0);
            // Status 2 is set before the listener hears about the ready content.
            statusCode = 2;
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoReady(mOurBlockId);
            }
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            LogUtil.d(TAG, "Tapjoy onContentShow");
            isReward = true;
            // A shown ad is marked rewarded at once, so dismissing before onVideoComplete still
            // reports a reward.
            statusCode = 1;
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            LogUtil.d(TAG, "Tapjoy onPurchaseRequest");
        }

        @Override
        public void onRequestSuccess(TJPlacement placement) {
            LogUtil.d(TAG, "Tapjoy onRequestSuccess");
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            LogUtil.d(TAG, "Tapjoy onRequestFailure");
            // The failure message handed to the listener joins the Tapjoy error code and message.
            statusCode = 4;
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + error.code + "   message:" + error.message);
            }
        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
            LogUtil.d(TAG, "Tapjoy onRewardRequest");
        }
    }

    private class TJPlacementImplVideoListener implements TJPlacementVideoListener {
        private static final String TAG = "TJPlacementImplListener";

        @Override
        public void onVideoStart(TJPlacement placement) {
            LogUtil.d(TAG, "Tapjoy onVideoStart");
            //播放开始
            ReportHelper.Builder builder0 = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder0);
            // Follows status 1 from onContentShow.
            statusCode = 3;
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        @Override
        public void onVideoComplete(TJPlacement placement) {
            LogUtil.d(TAG, "Tapjoy onVideoComplete");
            //播放结束
            isReward = true;
        }

        @Override
        public void onVideoError(TJPlacement placement, String message) {
            LogUtil.d(TAG, "Tapjoy onVideoError-->" + message);
            // A playback error reaches the listener as onPlayFailed, not as onVideoFailed.
            statusCode = 4;
            if (null != mVideoEventListener) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }
    }
}
