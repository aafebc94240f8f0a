/*
 * Adapts the AppLovin incentivized interstitial to BaseVideoPlatform. preload creates the SDK
 * object once and loads an ad; its load callbacks set mStatusCode and report readiness. show
 * displays a ready ad on the UI thread with playback, display and click listeners. Playback start
 * sets status 3 and calls onVideoStarted, and playback end stores in isReward whether the video
 * was fully watched. Hiding the ad reports the reward and onVideoFinished, then resets isReward.
 * mOurBlockId comes from show, so load callbacks before the first show report an empty id.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

import java.util.Map;

public class ApplovinVideo extends BaseVideoPlatform {

	public static final String NAME = "Applovin";
	public static final String VERSION = "7.3.1";
	private static final String TAG = "ValretixAds_" + "ApplovinVideo";
	/**
	 * preload checks for this class by name before touching the SDK.
	 */
	public static final String CLASS_NAME = "com.applovin.sdk.AppLovinAd";

	private int mStatusCode = 0;
	private VideoEventListener mVideoEventListener;
	/**
	 * Created on the first preload and reused, so initializeSdk runs once per instance and later
	 * preloads only reload an ad.
	 */
	private AppLovinIncentivizedInterstitial appLovinIncentivizedInterstitial = null;
	/**
	 * Written in videoPlaybackEnded, then read and reset in adHidden.
	 */
	public boolean isReward = false;
	/* 自己平台上的blockid，在回调方法中会使用的，需要赋值 */
	private String mOurBlockId = "";
	
	@Override
	public void preload(final Activity activity, final String appKey, String blockId, String appSecret,
			final VideoEventListener listener) {
		// A class lookup that throws ends preload through the catch before any report or state
		// change.
		try {
			if (Class.forName(CLASS_NAME) == null) {
				LogUtil.e(TAG, NAME + " is not exist!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		LogUtil.i(TAG, NAME + " preload");
		// Unlike the null check in the Aliyun preload, this assigns unconditionally, so a null
		// listener silences later callbacks.
		mVideoEventListener = listener;
		// 03 is sent on every preload, before the load result is known.
		ReportHelper.Builder builder3 = new ReportHelper  //开始缓存
				.Builder()
				.setEventType("03")
				.setDspId(NAME)
				.setDspVersion(VERSION);
		ReportHelper.getInstance().reportVideo(builder3);
		mStatusCode = 1;
		if (appLovinIncentivizedInterstitial == null) {
			AppLovinSdk.initializeSdk(activity.getApplicationContext());
			appLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial.create(activity);
		}
		// A load failure sets status 4 and calls onVideoFailed; success sets status 2, sends 04
		// and calls onVideoReady.
		appLovinIncentivizedInterstitial.preload(new AppLovinAdLoadListener() {

			@Override
			public void failedToReceiveAd(int errorCode) {
				LogUtil.d(TAG, "failedToReceiveAd: " + errorCode);
				mStatusCode = 4;
				if (mVideoEventListener != null) {
					mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + errorCode);
				}
			}

			@Override
			public void adReceived(AppLovinAd ad) {
				LogUtil.d(TAG, "adReceived: " + ad);
				mStatusCode = 2;
				ReportHelper.Builder builder4 = new ReportHelper  //缓存成功
						.Builder()
						.setEventType("04")
						.setDspId(NAME)
						.setDspVersion(VERSION);
				ReportHelper.getInstance().reportVideo(builder4);
				if (mVideoEventListener != null) {
					mVideoEventListener.onVideoReady(mOurBlockId);
				}
			}
		});
	}

	@Override
	public void show(final Activity activity, String blockId, String ourBlocksId) {
		LogUtil.i(TAG, NAME + " show: " + ourBlocksId);
		if(!TextUtils.isEmpty(ourBlocksId)){
			mOurBlockId = ourBlocksId;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		// When no ad is ready this branch is skipped entirely: no status change and no listener
		// call.
		if (appLovinIncentivizedInterstitial != null && appLovinIncentivizedInterstitial.isAdReadyToDisplay()) {
			ReportHelper.Builder builder2 = new ReportHelper  //开始播放
					.Builder()
					.setEventType("14")
					.setBlockId(mOurBlockId)
					.setDspId(NAME)
					.setDspVersion(VERSION);
			ReportHelper.getInstance().reportVideo(builder2);
			// These reward callbacks are empty, so isReward is set only in videoPlaybackEnded.
			appLovinIncentivizedInterstitial.show(activity, new AppLovinAdRewardListener() {
						@Override
						public void userRewardRejected(AppLovinAd ad, Map response) {

						}

						@Override
						public void userRewardVerified(AppLovinAd ad, Map response) {

						}

						@Override
						public void userOverQuota(AppLovinAd ad, Map response) {

						}

						@Override
						public void userDeclinedToViewAd(AppLovinAd ad) {

						}

						@Override
						public void validationRequestFailed(AppLovinAd ad, int errorCode) {

						}
					}, new AppLovinAdVideoPlaybackListener() {
						@Override
						public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
							LogUtil.d(TAG, "videoPlaybackEnded: " + ad + "   " + percentViewed + "   " + fullyWatched);
							// 07 is sent at every playback end. For example, percentViewed 40 with
							// fullyWatched false still sends 07 but leaves isReward false.
							ReportHelper.Builder builder7 = new ReportHelper  //激励开始
									.Builder()
									.setEventType("07")
									.setBlockId(mOurBlockId)
									.setDspId(NAME)
									.setDspVersion(VERSION);
							ReportHelper.getInstance().reportVideo(builder7);
							// Only a fully watched video earns the reward.
							isReward = fullyWatched;
						}

						@Override
						public void videoPlaybackBegan(AppLovinAd ad) {
							LogUtil.d(TAG, "videoPlaybackBegan: " + ad);
							mStatusCode = 3;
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
						}
					}, new AppLovinAdDisplayListener() {
						@Override
						public void adHidden(AppLovinAd ad) {
							LogUtil.d(TAG, "adHidden: " + ad);
							// If another ad is already ready after hiding, status returns to 2 so
							// show can play again; otherwise it stays at 3.
							if (appLovinIncentivizedInterstitial.isAdReadyToDisplay()) {
								mStatusCode = 2;
							} else {
								mStatusCode = 3;
							}
							// Without a listener, both 08 and onVideoFinished are skipped, but
							// isReward is still reset.
							if (mVideoEventListener != null) {
								if (isReward) {
									ReportHelper.Builder builder8 = new ReportHelper  //激励成功
											.Builder()
											.setEventType("08")
											.setBlockId(mOurBlockId)
											.setDspId(NAME)
											.setDspVersion(VERSION);
									ReportHelper.getInstance().reportVideo(builder8);
								}
								mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
							}
							isReward = false;
						}

						@Override
						public void adDisplayed(AppLovinAd ad) {
							LogUtil.d(TAG, "adDisplayed: " + ad);
						}
					}, new AppLovinAdClickListener() {
						@Override
						public void adClicked(AppLovinAd ad) {
							LogUtil.d(TAG, "adClicked: " + ad);
							ReportHelper.Builder builder6 = new ReportHelper  //视频被点击
									.Builder()
									.setEventType("06")
									.setBlockId(mOurBlockId)
									.setDspId(NAME)
									.setDspVersion(VERSION);
							ReportHelper.getInstance().reportVideo(builder6);
							if (mVideoEventListener != null) {
								mVideoEventListener.onVideoClick(mOurBlockId);
							}
						}
					});
				}
			}
		});
	}

	@Override
	public int getStatusCode() {
		LogUtil.i(TAG,  NAME + " getStatusCode: " + mStatusCode);
		return mStatusCode;
	}

	@Override
	public String getPlatformName() {
		return NAME;
	}

	@Override
	public String[] requiredPermission() {
		// Network access, external storage writes and network state checks are declared for this
		// platform.
		return new String[] { "android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.ACCESS_NETWORK_STATE" };
	}

	@Override
	public boolean dependOnGoogleService() {
		return true;
	}

}
