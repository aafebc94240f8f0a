/*
 * Drives one DSP splash request from parsed ad data to a shown view. The constructor wraps the
 * caller's listener so each view event is reported before it is forwarded and only the first
 * failure gets through, and it arms a 3-second config timeout. parseData takes the first AdInfo,
 * arms a wait-time timeout and downloads the image. On completion, chosePlatformAndShow checks the
 * target app, image decoding and orientation, then builds SplashAdView on the UI thread. The flags
 * isConfig, isDownloading, isShowing and isFailed decide whether each pending timeout, download or
 * show still acts.
 */
package com.valretix.strategy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adx.SplashAdView;
import com.valretix.common.utils.BitmapUtil;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ScreenUtil;
import com.valretix.listener.SplashAdListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * DSP开屏广告 策略类
 */
public class SplashAdxStrategy implements SplashStrategy {

	private static final String TAG = "ValretixAds_SplashAdxStrategy";
	private Context mContext;
	private SplashAdListener mSplashAdListener;
	private AdData.AdInfo mAdInfo;
	private String mOurBlockId;
	private Handler mHandler;
	/**
	 * 用于判断现在的图片是否已经拉取过
	 */
	private Map<String, String> mDownloadingImgPaths;
	private ViewGroup mContainer;
	private boolean isConfig;
	/**
	 * True from download start until completion or failure; chosePlatformAndShow returns early
	 * while it is set.
	 */
	private boolean isDownloading;
	/**
	 * Set only on the UI thread once SplashAdView is built; the timeout runnables check it.
	 */
	private boolean isShowing;
	private boolean isFailed;
	private SplashAdView mSplashAdView;
	private Activity mActivity;

	public SplashAdxStrategy(Activity activity, ViewGroup container, String ourBlockId,
			final SplashAdListener splashAdListener) {
		// The application context is used for screen and package checks; the activity supplies the
		// UI thread and is passed to SplashAdView.
		mContext = activity.getApplicationContext();
		mDownloadingImgPaths = new HashMap<String, String>();
		mContainer = container;
		mActivity = activity;
		mOurBlockId = ourBlockId;
		// The present, click, dismiss and skip callbacks read mAdInfo, which parseData sets, so
		// they rely on the view being built only after parseData.
		mSplashAdListener = new SplashAdListener() {

			@Override
			public void onAdsReady(String blockId) {
				// NA
			}

			// Each DSP show URL is hit before event 05 is reported and the caller is told.
			@Override
			public void onAdsPresent(String blockId) {
				// 如果有展示上报，进行上报
				if (mAdInfo.getEventTraking().getReportDataShowUrls() != null
						&& !mAdInfo.getEventTraking().getReportDataShowUrls().isEmpty()) {
					for (String internetURL : mAdInfo.getEventTraking().getReportDataShowUrls()) {
						ReportHelper.getInstance().reportToDsp(internetURL);
					}
				}
				AdxReportHelper.report(mAdInfo, mOurBlockId, "05");

				if (splashAdListener != null) {
					splashAdListener.onAdsPresent(blockId);
				}
			}

			@Override
			public void onAdsClick(String blockId) {
				LogUtil.d(TAG, "onAdClicked");
				// 如果有点击上报，进行上报
				if (mAdInfo.getEventTraking().getReportDataClickUrls() != null
						&& !mAdInfo.getEventTraking().getReportDataClickUrls().isEmpty()) {
					for (String internetURL : mAdInfo.getEventTraking().getReportDataClickUrls()) {
						ReportHelper.getInstance().reportToDsp(internetURL);
					}
				}
				AdxReportHelper.report(mAdInfo, mOurBlockId, "06");

				if (splashAdListener != null) {
					splashAdListener.onAdsClick(blockId);
				}
			}

			@Override
			public void onAdsDismissed(String blockId, ValretixAds.FinishState state) {
				LogUtil.d(TAG, "onAdDismissed");

				AdxReportHelper.report(mAdInfo, mOurBlockId, "07");

				if (splashAdListener != null) {
					splashAdListener.onAdsDismissed(blockId, state);
				}
			}

			@Override
			public void onAdSkip(long userTime) {
				LogUtil.d(TAG, "userTime-->" + userTime);
				mAdInfo.setpUsedTime((int) userTime);
				AdxReportHelper.report(mAdInfo, mOurBlockId, "16");
			}

			// Only the first failure reaches the caller: it ends the request, so a later timeout
			// stays silent and a later download shows nothing.
			@Override
			public void onAdsFailure(String blockId, ValretixAdsError error, String message) {
				if (isFailed) {
					return;
				}
				isFailed = true;
				if (splashAdListener != null) {
					splashAdListener.onAdsFailure(blockId, error, message);
				}
			}
		};

		// Config timeout: after 3 s it reports failure unless parseData has run or the request has
		// already failed. onDestory removes it while parseData has not replaced mHandler.
		if (mActivity != null && !mActivity.isFinishing()) {
			mHandler = new Handler(Looper.getMainLooper());
			LogUtil.d(TAG, "dsp getConfig waitime-->" + 3);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isConfig && mSplashAdListener != null) {
						mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
								"SplashAd getConfig getTimeOut");
					}
					LogUtil.d(TAG, "parseData ticked");
				}
			}, TimeUnit.SECONDS.toMillis(3));
		}
	}

	@Override
	public void onResume() {
		if (mSplashAdView != null) {
			mSplashAdView.onResume();
		}
	}

	@Override
	public void onPause() {
		if (mSplashAdView != null) {
			mSplashAdView.onPause();
		}
	}

	@Override
	public void onDestory() {
		if (mSplashAdView != null) {
			mSplashAdView.onDestory();
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void parseData(Map<String, Object> requestParams) {
		// A null or empty map leaves isConfig false, so the 3-second config timeout later reports
		// failure.
		if (requestParams == null || requestParams.isEmpty()) {
			return;
		}
		isConfig = true;
		// Expects the parsed ad under the "AdData" key and uses only its first AdInfo.
		AdData data = (AdData) requestParams.get("AdData");
		// 选取数据
		mAdInfo = data.getAdInfos().get(0);

		if (mActivity != null && !mActivity.isFinishing()) {
			// Replaces mHandler, so chosePlatformAndShow arms no timeout of its own. Example: a
			// wait time of 5 posts a failure check after 5000 ms, which stays silent once
			// isShowing is set.
			mHandler = new Handler(Looper.getMainLooper());
			LogUtil.d(TAG, "waitime-->" + mAdInfo.getExtraInfo().getWaitTime());
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isShowing && mSplashAdListener != null) {
						mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
								"SplashAd parseData getTimeOut");
					}
					LogUtil.d(TAG, "parseData ticked");
				}
			}, TimeUnit.SECONDS.toMillis(mAdInfo.getExtraInfo().getWaitTime()));
		}

		// The download starts even when the activity was finishing and no timeout was armed.
		downloadResource(mAdInfo);
	}

	@Override
	public void downloadResource(final AdData.AdInfo adInfo) {
		LogUtil.d(TAG, "downloadResource ThreadName-->" + Thread.currentThread().getName());
		if (adInfo == null) {
			return;
		}

		// Event 03 is reported before the URL checks, so it is also sent for requests that then
		// fail.
		AdxReportHelper.report(adInfo, mOurBlockId, "03");

		String imgUrl = adInfo.getExtraInfo().getImgUrls().get(0);

		if (TextUtils.isEmpty(imgUrl)) {
			if (mSplashAdListener != null) {
				mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "imgUrl is empty");
			}
			return;
		}

		String fileName = null;
		try {
			// The file name is the text after the last slash; for example, a URL ending in
			// /img/b.jpg gives b.jpg, while a URL ending in "/" gives an empty name and fails
			// below.
			fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(fileName)) {
			if (mSplashAdListener != null) {
				mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "img fileName is empty");
			}
			return;
		}

		// 判断该图片是否已在下载中
		if (mDownloadingImgPaths.containsKey(imgUrl)) {
			LogUtil.d(TAG, "imgUrl is exist");
		} else {
			File file = new File(ValretixAdsConfig.AD_SPLASH_ROOT_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}

			// Images are stored in the splash root under their file name alone, the same rule
			// getImgPath applies when locating them.
			final String imgPath = ValretixAdsConfig.AD_SPLASH_ROOT_PATH + fileName;
			mDownloadingImgPaths.put(imgUrl, imgPath);

			HttpHelper.getInstance().rangeDownload(imgUrl, imgPath, new DownloadListener() {

				@Override
				public void onDownloadStarted() {
					isDownloading = true;
				}

				@Override
				public void onDownloadCompleted() {
					AdxReportHelper.report(adInfo, mOurBlockId, "04");
					// 释放资源
					mDownloadingImgPaths.clear();
					// Must be cleared before chosePlatformAndShow runs, or that method returns at
					// its download check.
					isDownloading = false;
					chosePlatformAndShow(adInfo);
				}

				@Override
				public void onDownloadFailed(String cause) {
					isDownloading = false;
					// 释放资源
					mDownloadingImgPaths.clear();
					if (mSplashAdListener != null) {
						mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "img " + cause);
					}
				}

				@Override
				public void onDownloadProcess(double percent, long downloadedLength) {
					// NA
				}
			});
		}
	}

	@Override
	public void chosePlatformAndShow(AdData.AdInfo adInfo) {
		// Arms a show timeout only when no handler exists, that is, when the activity was missing
		// or finishing both at construction and in parseData.
		if (adInfo != null && mHandler == null) {
			LogUtil.d(TAG, "chosePlatformAndShow waitime-->" + adInfo.getExtraInfo().getWaitTime());
			mHandler = new Handler(Looper.getMainLooper());
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isShowing && mSplashAdListener != null) {
						mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
								"SplashAd show getTimeOut");
					}
					LogUtil.d(TAG, "chosePlatformAndShow ticked");
				}
			}, TimeUnit.SECONDS.toMillis(adInfo.getExtraInfo().getWaitTime()));
		}

		// Returns after any timeout is armed, leaving the outcome to a later call or to that
		// timeout.
		if (adInfo == null || isDownloading) {
			return;
		}

		// 若无deeplink且包名对应的app已安装,则回调失败
		int jumpType = adInfo.getBasicInfo().getJumpType();
		String deeplink = adInfo.getBasicInfo().getDeepLink();
		String packageName = adInfo.getBasicInfo().getPackageName();
		// Other jump types, and any ad with a deeplink, skip the installed-package check.
		if ((jumpType == 0 || 7 == jumpType) && TextUtils.isEmpty(deeplink)
				&& ContextUtil.isApplicationInstalled(mContext, packageName)) {
			if (mSplashAdListener != null) {
				mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, packageName + " is installeds");
			}
			return;
		}

		String imgUrl = adInfo.getExtraInfo().getImgUrls().get(0);
		String imgPath = getImgPath(imgUrl);

		if (TextUtils.isEmpty(imgPath)) {
			if (mSplashAdListener != null) {
				mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "imgUrl is empty");
			}
			return;
		}

		File file = new File(imgPath);
		// A missing file returns with no callback, so only a pending timeout can end the request.
		if (!file.exists()) {
			return;
		}

		// 此处对图片进行校验
		int[] dimens = BitmapUtil.getImageDimenByPathName(file.getAbsolutePath());
		int imgWidth = dimens[0];
		int imgHeight = dimens[1];

		// A -1 dimension means the file could not be decoded; the file is deleted so a later
		// request downloads it again.
		if (imgWidth == -1 || imgHeight == -1) {
			file.delete();
			if (mSplashAdListener != null) {
				mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
						"img File corruption,delte!!!");
			}
			return;
		}

		boolean portrait = ScreenUtil.isPortrait(mContext);
		// A square image passes in either orientation. Example: 1080x1920 passes in portrait,
		// while 1920x1080 fails there.
		if (portrait) {
			// 竖屏下 imgHeight < imgWidth，则表明图片是横屏类型，是不对的
			if (imgHeight < imgWidth) {
				LogUtil.w(TAG, "adx splash portrait but imgheight < imgwidth");
				if (mSplashAdListener != null) {
					mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
							"adx splash portrait but imgheight < imgwidth");
				}
				return;
			}
		} else {
			// 横屏下 imgWidth < imgheight，则表明图片是竖屏类型，是不对的
			if (imgWidth < imgHeight) {
				LogUtil.w(TAG, "adx splash landscape but imgWidth < imgheight");
				if (mSplashAdListener != null) {
					mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
							"adx splash landscape but imgWidth < imgheight");
				}
				return;
			}
		}
		LogUtil.d(TAG, "imgWidth -->" + imgWidth + " imgHeight-->" + imgHeight);

		int screenWidth = ScreenUtil.getScreenWidth(mContext);
		int screenHeight = ScreenUtil.getScreenHeight(mContext);
		LogUtil.d(TAG, "screenWidth-->" + screenWidth + " screenHeight-->" + screenHeight);
		// The target height scales the screen height by 1080/1280; for example, a 1920-pixel
		// screen gives 1080 * 1920 / 1280 = 1620.
		final Bitmap bitmap = BitmapUtil.getBitmapFromFile(imgPath, screenWidth,
				(int) (1080f * screenHeight / 1280f));

		// With the activity gone or finishing, nothing is shown and no callback is made.
		if (mActivity != null && !mActivity.isFinishing()) {
			// 告知展示
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// isShowing is set on the UI thread; any timeout runnable that runs after this
					// point stays silent. A request that has already failed shows nothing.
					if (isFailed) {
						return;
					}
					isShowing = true;
					mSplashAdView = new SplashAdView(mActivity, mContainer, mAdInfo, bitmap, mSplashAdListener);
				}
			});
		}
	}

	/**
	 * Nothing is loaded here; the flow starts from parseData.
	 */
	@Override
	public void load() {
		// NA
	}

	/**
	 * Returns null for an empty URL or one ending in "/"; otherwise returns the same path
	 * downloadResource wrote to.
	 */
	private String getImgPath(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String imgName = null;
		try {
			imgName = url.substring(url.lastIndexOf("/") + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(imgName)) {
			return null;
		}
		return ValretixAdsConfig.AD_SPLASH_ROOT_PATH + imgName;
	}

}
