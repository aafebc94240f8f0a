/*
 * Wraps the NGA video SDK as a BaseVideoPlatform. preload checks its arguments, initializes the
 * SDK once on the UI thread and then loads an ad. The AliyunVideoListener callbacks store the
 * controller, update mStatusCode, send report events and forward VideoEventListener calls. show
 * plays the cached ad through that stored controller. mController exists only between onReadyAd
 * and close, isReward is set on completion and read on close, and needClose lets onResume send the
 * close sequence when the SDK reported code 5007 instead of closing.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAdController;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：Aliyun的Video
 * 
 */
public class AliyunVideo extends BaseVideoPlatform {

	public static final String NAME = "Aliyun";
	public static final String VERSION = "2.2.11";
	private static final String TAG = "ValretixAds_" + "AliyunVideo";
	/**
	 * preload looks this class up by name and returns without doing anything if the lookup throws,
	 * so nothing loads when the SDK is absent.
	 */
	public static final String CLASS_NAME = "cn.sirius.nga.properties.NGAVideoProperties";

	// 状态码，0: 未初始化；1：初始化中; 2：已初始化，缓存完成；3：播放中; 4：异常
	private int mStatusCode = 0;
	/**
	 * mAppkey and mBlockId are read later by the init runnable and by loadAd, so preload assigns
	 * them before posting either.
	 */
	private String mAppkey = "";
	private String mBlockId = "";
	/* 自己平台上的blockid，在回调方法中会使用的，需要赋值 */
	private String mOurBlockId = "";
	private Activity mActivity;
	private Context mContext;
	/**
	 * isInit records a finished SDK init, and isIniting guards one that is still pending. A
	 * preload that arrives during a pending init only sets status 1 and relies on that init's
	 * success callback to call loadAd.
	 */
	private boolean isInit;
	private boolean isIniting;
	private VideoEventListener mVideoEventListener;
	private NGAVideoController mController;
	private AliyunVideoListener mVideoListener;

	/**
	 * Set by onCompletedAd and consumed by onCloseAd, which sends 08 only when it is true and then
	 * resets it.
	 */
	boolean isReward = false;
	//是否需要关闭，某些情况下播放情况不返回回调所以这里做补单
	private boolean needClose = false;

	/**
	 * When onErrorAd saw code 5007, this replays the close sequence: 05, onVideoStarted, 07, 08
	 * and onVideoFinished with reward true, without consulting isReward. Otherwise it does
	 * nothing.
	 */
	public void onResume() {
		if(needClose){
			mStatusCode = 3;
			// Dropping the controller makes show report onPlayFailed until a new onReadyAd
			// arrives.
			mController = null;
			ReportHelper.Builder builder5 = new ReportHelper
					.Builder()
					.setEventType("05")
					.setBlockId(mOurBlockId)
					.setDspId(NAME)
					.setDspVersion(VERSION);
			ReportHelper.getInstance().reportVideo(builder5);
			if (null != mVideoEventListener) {
				mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
			}
			ReportHelper.Builder builder7 = new ReportHelper  //激励开始
					.Builder()
					.setEventType("07")
					.setBlockId(mOurBlockId)
					.setDspId(NAME)
					.setDspVersion(VERSION);
			ReportHelper.getInstance().reportVideo(builder7);
			ReportHelper.Builder builder8 = new ReportHelper  //激励成功
					.Builder()
					.setEventType("08")
					.setBlockId(mOurBlockId)
					.setDspId(NAME)
					.setDspVersion(VERSION);
			ReportHelper.getInstance().reportVideo(builder8);
			if (null != mVideoEventListener) {
				mVideoEventListener.onVideoFinished(mOurBlockId, true);
			}
			// Clearing both flags keeps a later resume from reporting a second finish.
			needClose = false;
			isReward = false;
		}
	}

	@Override
	public int getStatusCode() {
		LogUtil.i(TAG, NAME + " getStatusCode: " + mStatusCode);
		return mStatusCode;
	}

	@Override
	public void preload(Activity activity, String appkey, String blocksId, String appSecret, VideoEventListener listener) {
		LogUtil.i(TAG, NAME + " preload: " + appkey + "   " + blocksId);
		Class<?> sdkClass;
		try {
			sdkClass = Class.forName(CLASS_NAME);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (sdkClass == null) {
			return;
		}

		// A null listener keeps any previously stored one instead of clearing it.
		if (null != listener) {
			this.mVideoEventListener = listener;
		}
		// Each failed check sets status 4 and returns before the SDK is touched. Fields assigned
		// before the failing check keep their new values.
		if (activity == null) {
			LogUtil.e(TAG, "activity error");
			mStatusCode = 4;
			return;
		}
		mActivity = activity;
		mContext = mActivity.getApplicationContext();
		if (TextUtils.isEmpty(appkey)) {
			LogUtil.e(TAG, "appkey error");
			mStatusCode = 4;
			return;
		}
		mAppkey = appkey;
		if (TextUtils.isEmpty(blocksId)) {
			LogUtil.e(TAG, "blockId error");
			mStatusCode = 4;
			return;
		}
		mBlockId = blocksId;
		// Status 1 is set on every valid call, including when an init is already pending.
		mStatusCode = 1;

		if (!isInit) {
			if(!isIniting) {
				isIniting = true;
				// The first successful init calls loadAd from its callback without sending 03;
				// only the later loads in the else branch send it.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 开始初始化
						NGASDK sdk = NGASDKFactory.getNGASDK();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("appId", mAppkey);
						map.put("debugMode", false);
						sdk.init(mActivity, map, new NGASDK.InitCallback() {
							@Override
							public void success() {
								isIniting = false;
								isInit = true;
								LogUtil.i(TAG, NAME + " Video init success");
								loadAd();
							}

							@Override
							public void fail(Throwable throwable) {
								// A failed init leaves isInit false, so the next preload tries to
								// initialize again.
								isIniting = false;
								isInit = false;
								if (throwable != null) {
									throwable.printStackTrace();
								}
								mStatusCode = 4;
								LogUtil.i(TAG, NAME + " Video init fail");
							}
						});
					}
				});
			}
		} else {
			loadAd();
			ReportHelper.Builder builder3 = new ReportHelper  //开始缓存
					.Builder()
					.setEventType("03")
					.setDspId(NAME)
					.setDspVersion(VERSION);
			ReportHelper.getInstance().reportVideo(builder3);
		}
	}

	/**
	 * Each load builds fresh properties and a new listener. The controller is not returned here
	 * but arrives later through onReadyAd.
	 */
	private void loadAd() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NGAVideoProperties properties = new NGAVideoProperties(mActivity, mAppkey, mBlockId);
				mVideoListener = new AliyunVideoListener();
				properties.setListener(mVideoListener);
				NGASDKFactory.getNGASDK().loadAd(properties);
			}
		});
	}

	@Override
	public void show(final Activity activity, String blocksId, String ourBlocksId) {
		LogUtil.i(TAG, NAME + " show: " + ourBlocksId);
		if(!TextUtils.isEmpty(ourBlocksId)){
			// An empty ourBlocksId keeps the previous id for reports and callbacks.
			mOurBlockId = ourBlocksId;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Playback needs a stored controller, a cached ad and a network type of "wifi".
				// Any other case, such as a mobile connection or a controller already cleared by
				// close, sets status 4 and calls onPlayFailed.
				if (mController != null && mController.hasCacheAd() && ContextUtil.getSimpleNetwork(mContext).equals("wifi")) {
					ReportHelper.Builder builder2 = new ReportHelper  //开始播放
							.Builder()
							.setEventType("14")
							.setBlockId(mOurBlockId)
							.setDspId(NAME)
							.setDspVersion(VERSION);
					ReportHelper.getInstance().reportVideo(builder2);
					mController.showAd();
				} else {
					mStatusCode = 4;
					if (null != mVideoEventListener) {
						mVideoEventListener.onPlayFailed(mOurBlockId);
					}
				}
			}
		});
	}

	@Override
	public String[] requiredPermission() {
		return new String[0];
	}

	@Override
	public String getPlatformName() {
		return NAME;
	}

	
	private class AliyunVideoListener implements NGAVideoListener{

		@Override
		public void onRequestAd() {
			LogUtil.d(TAG, NAME + " Video onRequestAd");
		}

		@Override
		public <T extends NGAdController> void onReadyAd(T controller) {
			LogUtil.d(TAG, NAME + " Video onReadyAd");
			// The controller kept here is the handle that show later uses to play the ad.
			mController = (NGAVideoController) controller;
			// 缓存完成
			mStatusCode = 2;
			ReportHelper.Builder builder4 = new ReportHelper  //缓存成功
					.Builder()
					.setEventType("04")
					.setDspId(NAME)
					.setDspVersion(VERSION);
			ReportHelper.getInstance().reportVideo(builder4);
			if (null != mVideoEventListener) {
				mVideoEventListener.onVideoReady(mOurBlockId);
			}
		}

		@Override
		public void onShowAd() {
			LogUtil.d(TAG, NAME + " Video onShowAd");
		}

		@Override
		public void onCompletedAd() {
			LogUtil.d(TAG, NAME + " Video onCompletedAd");
			// Completion only marks the reward; the reports and the finish callback wait for
			// onCloseAd.
			isReward = true;
		}

		@Override
		public void onClickAd() {
			LogUtil.d(TAG, NAME + " Video onClickAd");
			ReportHelper.Builder builder6 = new ReportHelper  //视频被点击
					.Builder()
					.setEventType("06")
					.setBlockId(mOurBlockId)
					.setDspId(NAME)
					.setDspVersion(VERSION);
			ReportHelper.getInstance().reportVideo(builder6);
			if (null != mVideoEventListener) {
				mVideoEventListener.onVideoClick(mOurBlockId);
			}
		}

		@Override
		public void onCloseAd() {
			LogUtil.d(TAG, "onCloseAd");
			// 播放完成
			needClose = false;
			mStatusCode = 3;
			mController = null;
			ReportHelper.Builder builder5 = new ReportHelper
					.Builder()
					.setEventType("05")
					.setBlockId(mOurBlockId)
					.setDspId(NAME)
					.setDspVersion(VERSION);
			ReportHelper.getInstance().reportVideo(builder5);
			if (null != mVideoEventListener) {
				mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
			}
			ReportHelper.Builder builder7 = new ReportHelper  //激励开始
					.Builder()
					.setEventType("07")
					.setBlockId(mOurBlockId)
					.setDspId(NAME)
					.setDspVersion(VERSION);
			ReportHelper.getInstance().reportVideo(builder7);
			// 08 and the reward flag passed to onVideoFinished both depend on onCompletedAd having
			// fired first.
			if (isReward) {
				ReportHelper.Builder builder8 = new ReportHelper  //激励成功
						.Builder()
						.setEventType("08")
						.setBlockId(mOurBlockId)
						.setDspId(NAME)
						.setDspVersion(VERSION);
				ReportHelper.getInstance().reportVideo(builder8);
			}
			if (null != mVideoEventListener) {
				mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
			}

			isReward = false;
		}

		@Override
		public void onErrorAd(int code, String message) {
			LogUtil.d(TAG, NAME + " Video onErrorAd code-->" + code + "  msg-->" + message);
			mStatusCode = 4;
			// For code 13002 the listener receives onPlayFailed and also onVideoFailed below.
			if (code == 13002) {
				if (null != mVideoEventListener) {
					mVideoEventListener.onPlayFailed(mOurBlockId);
				}
			}
			// Code 5007 sets needClose, so the next onResume sends the close sequence with a
			// reward.
			if(code == 5007){
				needClose = true;
			}
			if (null != mVideoEventListener) {
				mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + code + "   message:" + message);
			}
		}
	}
}
