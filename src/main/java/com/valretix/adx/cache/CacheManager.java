/*
 * Queues and downloads the files behind three kinds of ad: video (type 1), interstitial (type 2)
 * and native (type 5). It also remembers the ads last taken from the queues so callers can show
 * them. startDownload stores the caller's listener for the AdInfo, appends the ad to its kind's
 * deque and posts a message; the main-looper handler takes the head and calls that kind's
 * two-argument download method through a wrapper listener. Each wrapper re-checks the files on
 * disk whenever a transfer reports completion, and only then reports "04" and tells the stored
 * listener; failures are forwarded too. The handler must exist before any message is posted, which
 * startDownload ensures by calling ensureHandler first.
 */
package com.valretix.adx.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AdData.AdInfo;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.AdxAdInterstitialSDK;
import com.valretix.common.utils.BitmapUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ScreenUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * 对全部类型广告的下载进行管理
 *
 * 在后台下载缓存完成之后提供缓存用于显示
 */
public class CacheManager {
    private static final String TAG = "ValretixAds_CacheManager";
	/**
	 * Created lazily by getInstance; its synchronized modifier keeps concurrent first calls from
	 * building two instances.
	 */
	private static CacheManager sInstance;
    /**
     * Replaced on every startDownload call; the interstitial aspect check reads it to learn the
     * current screen orientation.
     */
    private Context mContext;
    /**
     * Null until the first startDownload, then reused for the life of the singleton.
     */
    private Handler mHandler;

    /**
     * 视频、插屏、信息流数据的本地缓存以及下载队列
     */
    private AdInfo mVideoAdInfo;
    /**
     * Set when the handler takes an ad off its queue, before its download starts, so the cache
     * getters can return an ad whose files are still missing or whose download failed.
     */
    private AdInfo mInterstitialAdInfo;
    /**
     * Keyed by block id, so a later native ad with the same block id replaces the earlier one;
     * this class only ever puts entries, never removes them.
     */
    private HashMap<String,AdInfo> mNativeMap = new HashMap<String,AdInfo>();;
    /**
     * Pending ads per kind; concurrent deques because startDownload may add from any thread while
     * the main-looper handler takes from the head.
     */
    private ConcurrentLinkedDeque<AdInfo> mVideoList = new ConcurrentLinkedDeque<AdInfo>();
    private ConcurrentLinkedDeque<AdInfo> mInterstitialList = new ConcurrentLinkedDeque<AdInfo>();
    private ConcurrentLinkedDeque<AdInfo> mNativeList = new ConcurrentLinkedDeque<AdInfo>();

    /**
     * Message codes for the handler; each one asks it to take exactly one ad off the matching
     * queue.
     */
    private final int DOWNLOAD_VIDEO_NEXTONE = 1;
    private final int DOWNLOAD_INTERSTITIAL_NEXTONE = 2;
    private final int DOWNLOAD_NATIVE_NEXTONE = 3;
    // 每个AdInfo 对应一个callback
    private Map<AdData.AdInfo, DownloadListener> listenerHashMap = Collections.synchronizedMap(new HashMap<AdData.AdInfo, DownloadListener>());

    /**
     * Private so the only instance comes from getInstance.
     */
    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new CacheManager();
        }

        return sInstance;
    }

    /**
     * Idempotent: the first call builds the handler on the main looper and later calls return at
     * once, so download work always starts on the main thread.
     */
    private void ensureHandler(){
        if (mHandler != null) {
            return;
        }
        // The queues are drained on the main looper, one item per message; they are concurrent
        // deques, so startDownload may add to them from any thread meanwhile.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                case DOWNLOAD_VIDEO_NEXTONE:
                    Log.i(TAG, "DOWNLOAD_VIDEO_NEXTONE: " + mVideoList.size());
                    // A message takes at most one item, and an empty queue is ignored; this
                    // matters because failure callbacks post extra messages, so messages can
                    // outnumber queued ads.
                    if (mVideoList.size() > 0) {
                        // The field is set before the download starts, so getVideoAdInfoCache
                        // returns this ad even while its files are still missing.
                        mVideoAdInfo = mVideoList.getFirst();
                        mVideoList.removeFirst();
                        downloadVideo(mVideoAdInfo);
                    }
                    break;
                case DOWNLOAD_INTERSTITIAL_NEXTONE:
                    Log.i(TAG, "DOWNLOAD_INTERSTITIAL_NEXTONE: " + mInterstitialList.size());
                    if (mInterstitialList.size() > 0) {
                        mInterstitialAdInfo = mInterstitialList.getFirst();
                        mInterstitialList.removeFirst();
                        downloadInterstitial(mInterstitialAdInfo);
                    }
                    break;
                case DOWNLOAD_NATIVE_NEXTONE:
                    Log.i(TAG, "DOWNLOAD_NATIVE_NEXTONE: " + mNativeList.size());
                    if (mNativeList.size() > 0) {
                        AdInfo nativeInfo = mNativeList.getFirst();
                        //头元素先放进map里面去再开始下载
                        mNativeMap.put(nativeInfo.getpBlockId(),nativeInfo);
                        mNativeList.removeFirst();
                        downloadNative(nativeInfo);
                    }
                    break;
                default:
                    break;
                }
            }
        };
    }

	/**
	 * startDownload 触发下载步骤
     */
    public synchronized void startDownload(Context context, AdInfo adInfo, DownloadListener listener) {
        // On null input the listener gets a failure and nothing is stored or queued.
        if (null == context) {
            if (null != listener) {
                listener.onDownloadFailed("context not be null");
            }
            return;
        }
        if (null == adInfo) {
            if (null != listener) {
                listener.onDownloadFailed("AdInfos not be null");
            }
            return;
        }
        Log.i(TAG, "startDownload: " + adInfo);
        // The last caller's context wins; the interstitial check reads it later on the main
        // thread.
        this.mContext = context;
        //adInfo转成对应的类型加到对应的list中去 并触发下载
        listenerHashMap.put(adInfo, listener);
        // Must come before downloadNextone, which posts to mHandler.
        ensureHandler();
        //放到对应的list中去 优先下载头元素
        downloadNextone(adInfo);
    }

    /**
     * Routes by ad type; any type other than 1, 2 or 5 is neither queued nor downloaded, so its
     * stored listener gets no callback.
     */
    private void downloadNextone(AdData.AdInfo adInfo) {
        int adType = adInfo.getpAdType();
        switch (adType) {
        case 1:
            //视频
            mVideoList.add(adInfo);
            Message msg = new Message();
            msg.what = DOWNLOAD_VIDEO_NEXTONE;
            mHandler.sendMessage(msg);
            break;
        case 2:
            //插屏
            mInterstitialList.add(adInfo);
            Message interstitialMsg = new Message();
            interstitialMsg.what = DOWNLOAD_INTERSTITIAL_NEXTONE;
            mHandler.sendMessage(interstitialMsg);
            break;
        case 5:
            //信息流
            mNativeList.add(adInfo);
            Message nativeMsg = new Message();
            nativeMsg.what = DOWNLOAD_NATIVE_NEXTONE;
            mHandler.sendMessage(nativeMsg);
        default:
            break;
        }
    }

	/**
	 * downloadVideo 视频下载
	 */
    private void downloadVideo(AdInfo adInfo) {
    	
        // The inner listener receives raw transfer callbacks, up to one for the video and one for
        // the zip. It confirms success only when every expected file exists on disk.
        downloadVideo(adInfo, new DownloadListener() {
            @Override
            public void onDownloadStarted() {

            }

            @Override
            public void onDownloadProcess(double percent, long total) {

            }

            @Override
            public void onDownloadFailed(String e) {
                // The failure reaches this ad's listener; a queued video is then started next.
                DownloadListener back = listenerHashMap.remove(adInfo);
                if (back != null) {
                    back.onDownloadFailed("onDownloadFailed");
                }
                if (mVideoList.size() > 0) {
                    Message msg = new Message();
                    msg.what = DOWNLOAD_VIDEO_NEXTONE;
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void onDownloadCompleted() {
                String videoUrl = adInfo.getExtraInfo().getVideoUrl();
                String htmlUrl = adInfo.getExtraInfo().getHtmlUrl();
                String filename = null;
                String htmlFileName = null;
                try {
                    filename = adInfo.getExtraInfo().getVideoUrl().substring(adInfo.getExtraInfo().getVideoUrl().lastIndexOf("/") + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(htmlUrl)) {
                    return;
                }
                // Fetched with get, not remove, so the listener stays registered until success is
                // confirmed below.
                DownloadListener back = listenerHashMap.get(adInfo);
                // 检测下载视频与下载zip
                if (getVideoFileIsExist(filename)) {
                    if (!TextUtils.isEmpty(adInfo.getExtraInfo().getHtmlUrl())) {
                        if ((adInfo.getExtraInfo().getHtmlUrl().endsWith("zip"))) {
                            try {
                                htmlFileName = adInfo.getExtraInfo().getHtmlUrl().substring(adInfo.getExtraInfo().getHtmlUrl().lastIndexOf("/") + 1);
                                // With two transfers, the first completion finds one file missing
                                // and the second finds both, so success fires once.
                                if (getVideoFileIsExist(filename) && getHtmlFileIsExist(htmlFileName)) {
                                    AdxReportHelper.report(adInfo, "04");
                                    if (null != back) {
                                        // Removing before calling means a repeated completion for
                                        // this ad finds no listener and calls back nothing more.
                                        listenerHashMap.remove(adInfo);
                                        back.onDownloadCompleted();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 只下载视频
                            if (getVideoFileIsExist(filename)) {
                                AdxReportHelper.report(adInfo, "04");
                                if (null != back) {
                                    listenerHashMap.remove(adInfo);
                                    back.onDownloadCompleted();
                                }
                            }
                        }
                    } else {
                        if (null != back) {
                            back.onDownloadFailed("AdInfo HtmlUrl is empty");
                        }
                    }
                }
            }
        });
    }

	@SuppressLint("LongLogTag")
	private void downloadVideo(AdInfo adInfo, DownloadListener back) {
		boolean videoFileIsExist = false;
        String filename = null;
        String htmlFileName = null;
        if (TextUtils.isEmpty(adInfo.getExtraInfo().getVideoUrl()) || TextUtils.isEmpty(adInfo.getExtraInfo().getHtmlUrl())) {

            if (null != back) {
                back.onDownloadFailed("AdInfo videoUrl or HtmlUrl is empty");
            }
            return;
        }

        try {
            // With no slash, lastIndexOf returns -1, so the whole URL becomes the file name.
            filename = adInfo.getExtraInfo().getVideoUrl().substring(adInfo.getExtraInfo().getVideoUrl().lastIndexOf("/") + 1);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "iconurl must not be null");
            return;
        }

        // The flag records a cached video so the zip branch below can complete without waiting for
        // a transfer.
        if (getVideoFileIsExist(filename)) {
            videoFileIsExist = true;
        } else {
            String pathName = ValretixAdsConfig.AD_VIDEO_ROOT_PATH + filename;
            CacheDownloadManager.getInstance().download(adInfo.getExtraInfo().getVideoUrl(), pathName, back);
        }
        // "03" is reported on every attempt that reaches this point, whether or not a transfer was
        // started.
        AdxReportHelper.report(adInfo, "03");

        if (!TextUtils.isEmpty(adInfo.getExtraInfo().getHtmlUrl())) {
            // Only a URL ending in ".zip" is fetched as a second file; any other HTML URL is not
            // downloaded.
            if ((adInfo.getExtraInfo().getHtmlUrl().endsWith(".zip"))) {
                try {
                    htmlFileName = adInfo.getExtraInfo().getHtmlUrl().substring(adInfo.getExtraInfo().getHtmlUrl().lastIndexOf("/") + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, " must not be null");
                    return;
                }

                // Both files cached means an immediate, synchronous completion; with the video
                // missing, its own transfer will call back instead.
                if (getHtmlFileIsExist(htmlFileName)) {
                	if(videoFileIsExist){
                		if (null != back) {
                            back.onDownloadCompleted();
                        }
                	}
                } else {
                    String pathName = ValretixAdsConfig.AD_HTML_ROOT_PATH + htmlFileName;
                    CacheDownloadManager.getInstance().download(adInfo.getExtraInfo().getHtmlUrl(), pathName, back);
                }

            } else{
                // A non-zip HTML URL means only the video matters, so a cached video completes at
                // once.
                if(videoFileIsExist){
            		if (null != back) {
                        back.onDownloadCompleted();
                    }
            	}
            }
        }

    }

    @SuppressLint("LongLogTag")
	public void cleanCache() {
    	File videoDir = new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH);
    	if (!videoDir.exists()) {
    		videoDir.mkdirs();
    		return;
    	}
    	
    	File htmlDir = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH);
    	if (!htmlDir.exists()) {
    		htmlDir.mkdirs();
    		return;
    	}
    }

    /**
     * 目前本地文件检测仅支持单个视频和单个应用
     */
    private boolean getVideoFileIsExist(String filename) {
    	// An empty name returns false, so a failed name extraction never matches the bare root
    	// directory.
    	if (TextUtils.isEmpty(filename)) {
    		return false;
    	}
        if (new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH + filename).exists()) {
            return true;
        }
        return false;
    }
    
    private boolean getHtmlFileIsExist(String htmlFileName) {
    	if (TextUtils.isEmpty(htmlFileName)) {
    		return false;
    	}
        if (new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + htmlFileName).exists()) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the ad most recently taken off the video queue, or null before any; it does not show
     * that its files are cached.
     */
    public AdInfo getVideoAdInfoCache(){
    	
    	if(mVideoAdInfo != null){
    		return mVideoAdInfo;
    	}
    	return null;
    }
    
    /**
     * downloadInterstitial 插屏下载
     */
    private void downloadInterstitial(AdInfo adInfo) {

        // Wraps the interstitial transfers: success is confirmed only once the first image exists
        // in the interstitial cache.
        downloadInterstitial(adInfo, new DownloadListener() {
            @Override
            public void onDownloadStarted() {

            }

            @Override
            public void onDownloadProcess(double percent, long total) {

            }

            @Override
            public void onDownloadFailed(String e) {
                // The stored listener is removed and told of the failure with a fixed message,
                // then the next queued interstitial, if any, is requested.
                DownloadListener back = listenerHashMap.remove(adInfo);
                if (back != null) {
                    back.onDownloadFailed("onDownloadFailed");
                }
                if (mInterstitialList.size() > 0) {
                    Message msg = new Message();
                    msg.what = DOWNLOAD_INTERSTITIAL_NEXTONE;
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void onDownloadCompleted() {
                // Only the first image URL is checked, the same one downloadInterstitial fetched.
                String imgUrl = adInfo.getExtraInfo().getImgUrls().get(0);

                String name = null;
                try {
                    name = IdsUtil.getFileAllNameByUrl(imgUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (TextUtils.isEmpty(imgUrl)) {
                    return;
                }

                // 检测插屏图片是否已下载
                if (AdxAdInterstitialSDK.getImageFileIsExist(name)) {
                    AdxReportHelper.report(adInfo, "04");
                    // Removing first gives at most one success callback per ad, even if several
                    // transfers complete.
                    DownloadListener back = listenerHashMap.remove(adInfo);
                    if (null != back) {
                        back.onDownloadCompleted();
                    }
                }
            }
        });

        
    }

	/**
	 * Uses only the first image URL. Icon and border downloads start alongside it. The image must
	 * fit the screen orientation: in portrait, width/height must be at most 1.5, and in landscape
	 * at least 1.5. Example: 1080x720 gives 1.5 and passes both; 1280x720 gives about 1.78 and
	 * fails in portrait only.
	 */
	private void downloadInterstitial(AdInfo adInfo, DownloadListener back) {
        if (adInfo.getExtraInfo().getImgUrls() == null || adInfo.getExtraInfo().getImgUrls().size() < 1) {
            if (null != back) {
                back.onDownloadFailed("AdInfo imgUrl is empty");
            }
            return;
        }
        String imgUrl = null;
        String name = null;
        int[] size = null;
        int imgWidth = 0;
        int imgHeight = 0;
        double scale;

        imgUrl = adInfo.getExtraInfo().getImgUrls().get(0);
        if (TextUtils.isEmpty(imgUrl)) {
        	if (back != null) {
        		back.onDownloadFailed("imageUrl is empty");
        	}
			return;
		}

        try {
            name = IdsUtil.getFileAllNameByUrl(imgUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        //下载图标和边框
        downloadIcon(adInfo);
        downloadBorder(adInfo);
        // 上报 开始下载并缓存素材
        AdxReportHelper.report(adInfo, "03");

        // The aspect check below runs on a cached image; a fresh one gets the same check once
        // it is downloaded.
        if (AdxAdInterstitialSDK.getImageFileIsExist(name)) {
            if (!TextUtils.isEmpty(name)) {

                // Repeats the existence check on the full path before reading dimensions.
                File file = new File(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + name);
                if (file.exists()) {
                    size = BitmapUtil.getImageDimenByPathName(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + name);

                } else {
                    LogUtil.e(TAG, "interstitial image file is not exists");
                    return;
                }

                // Index 0 is used as the width and index 1 as the height.
                imgWidth = size[0];
                imgHeight = size[1];

                if (ScreenUtil.isPortrait(mContext)) {
                    LogUtil.e(TAG, "AdxInterstitialView imgWidth/imgHeight >1.5");
                    LogUtil.d(TAG, "isPortrait true");
                    // The double cast keeps the fraction: 1280/720 gives 1.78 instead of integer
                    // 1.
                    scale = (double) imgWidth / imgHeight;
                    if (scale > 1.5) {
                        if (back != null) {
                            back.onDownloadFailed("AdxInterstitialView imgWidth/imgHeight >1.5");
                        }
                        return;
                    }

                } else {
                    LogUtil.d(TAG, "isPortrait false");
                    scale = (double) imgWidth / imgHeight;
                    if (scale < 1.5) {
                        LogUtil.e(TAG, "AdxInterstitialView imgWidth/imgHeight <1.5");

                        if (back != null) {
                            back.onDownloadFailed("AdxInterstitialView imgWidth/imgHeight <1.5");
                        }
                        return;
                    }

                }
                LogUtil.d(TAG, "scale-->" + scale);
                if (back != null) {
                    back.onDownloadCompleted();
                }

            } else {
                if (back != null) {
                    back.onDownloadFailed("IMAGE_URL_ERROR");
                }
            }
        }else{
        	// Final so the anonymous listener below can read the path once the transfer finishes.
        	final String imagePath = ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + name;
        	// The inner listener runs the aspect check on the fresh file and passes the result to
        	// back, the wrapper, which then re-checks the file on disk and reports "04".
        	downloadImage(imgUrl, name, adInfo.getpAdType(), new DownloadListener() {
        		@Override
        		public void onDownloadStarted() {
        		}

        		@Override
        		public void onDownloadProcess(double percent, long total) {
        		}

        		@Override
        		public void onDownloadFailed(String e) {
        			if (back != null) {
        				back.onDownloadFailed(e);
        			}
        		}

        		@Override
        		public void onDownloadCompleted() {
        			int[] dimen = BitmapUtil.getImageDimenByPathName(imagePath);
        			double ratio = (double) dimen[0] / dimen[1];
        			boolean portrait = ScreenUtil.isPortrait(mContext);
        			// Same rule as the cached path: a portrait screen rejects a ratio above 1.5, a
        			// landscape screen rejects one below 1.5.
        			if (portrait ? ratio > 1.5 : ratio < 1.5) {
        				if (back != null) {
        					back.onDownloadFailed(portrait ? "AdxInterstitialView imgWidth/imgHeight >1.5"
        							: "AdxInterstitialView imgWidth/imgHeight <1.5");
        				}
        			} else if (back != null) {
        				back.onDownloadCompleted();
        			}
        		}
        	});
        }
    }

    /**
     * Picks the target directory by ad type: 2 uses the interstitial root and 5 uses the native
     * root. For any other type no transfer starts and back gets no call from the download.
     */
    private void downloadImage(String url, String name, int adType, DownloadListener back){
    	if (TextUtils.isEmpty(url)) {
            if (back != null) {
                back.onDownloadFailed("IMAGE_URL_ERROR");
            }
        }
        if (adType == 2) {

            CacheDownloadManager.getInstance().download(url, ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + name, back);
        }else if (adType == 5) {
        	CacheDownloadManager.getInstance().download(url, ValretixAdsConfig.AD_NATIVE_ROOT_PATH + name, back);
		}
    }

    /**
     * Skipped when the icon URL is empty, its name can't be derived, or the file is already
     * cached; otherwise fetched with no listener into the directory chosen by the ad type.
     */
    private void downloadIcon(AdInfo adInfo){
        String name = null;
        if (TextUtils.isEmpty(adInfo.getBasicInfo().getIconUrl())) {
            return;
        }
        try {
            name = IdsUtil.getFileAllNameByUrl(adInfo.getBasicInfo().getIconUrl());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (AdxAdInterstitialSDK.getImageFileIsExist(name)) {
            return;
        }
        LogUtil.d(TAG, "icon download url: " + adInfo.getBasicInfo().getIconUrl());
        downloadImage(adInfo.getBasicInfo().getIconUrl(), name, adInfo.getpAdType(), null);
    }
    
    private void downloadBorder(AdInfo adInfo){
        String name = null;
        // Only URLs starting with "http" are fetched, which also admits "https".
        if (TextUtils.isEmpty(adInfo.getExtraInfo().getBorder())  || !adInfo.getExtraInfo().getBorder().startsWith("http")) {
            return;
        }
        LogUtil.d(TAG, "border download url: " + adInfo.getExtraInfo().getBorder());
        try {
            name = IdsUtil.getFileAllNameByUrl(adInfo.getExtraInfo().getBorder());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (AdxAdInterstitialSDK.getImageFileIsExist(name)) {
            return;
        }
        downloadImage(adInfo.getExtraInfo().getBorder(), name, adInfo.getpAdType(), null);
    }
    
    /**
     * Returns the ad most recently taken off the interstitial queue, or null before any; its files
     * may still be missing.
     */
    public AdInfo getInterstitialAdInfoCache(){
    	
    	if(mInterstitialAdInfo != null){
    		return mInterstitialAdInfo;
    	}
    	return null;
    }
    
    /**
     * downloadNative 信息流下载
     */
    private void downloadNative(AdInfo adInfo) {
        // Failures are forwarded with their original message and the listener stays registered, so
        // later callbacks for this ad can still reach it; no next native ad is requested here.
        downloadNative(adInfo, new DownloadListener() {
            @Override
            public void onDownloadStarted() {

            }

            @Override
            public void onDownloadProcess(double percent, long total) {

            }

            @Override
            public void onDownloadFailed(String e) {
                DownloadListener back = listenerHashMap.get(adInfo);
                if (back != null) {
                    back.onDownloadFailed(e);
                }
            }

            @Override
            public void onDownloadCompleted() {
            	// Runs after each icon or image transfer. It succeeds only when every image and
            	// the icon exist under the native root. Example: with three images and an icon
            	// there are four transfers, and only a completion that finds all four files calls
            	// back.
            	List<String> imgUrls = adInfo.getExtraInfo().getImgUrls();
            	int size = imgUrls.size();
				int existCount = 0;
				for (String imgUrl : imgUrls) {
					String name = IdsUtil.getFileAllNameByUrl(imgUrl);
					// 检测下载情况
					if (getImageFileIsExist(ValretixAdsConfig.AD_NATIVE_ROOT_PATH
							+ name)) {
						existCount++;
						// existCount can equal size only on the last loop pass, and only when
						// every earlier image was found.
						if(existCount == size){
							String iconname = IdsUtil
									.getFileAllNameByUrl(adInfo
											.getBasicInfo().getIconUrl());
							if (getImageFileIsExist(ValretixAdsConfig.AD_NATIVE_ROOT_PATH
									+ iconname)) {
								// Removal ensures only the first completion that finds every file
								// calls back success.
								DownloadListener back = listenerHashMap
										.remove(adInfo);
								if (null != back) {
									back.onDownloadCompleted();
								}
							}
						}
					}
				}
            }
        });
    }
    
    /**
     * Starts the icon and every image download at once, each forwarding its result to back. An
     * empty icon URL reports a failure, but the images are still downloaded. The "03" report here
     * also carries the block id.
     */
    private void downloadNative(AdInfo adInfo, DownloadListener back) {
    	if (adInfo.getExtraInfo().getImgUrls() == null || adInfo.getExtraInfo().getImgUrls().size() < 1) {
            if (null != back) {
                back.onDownloadFailed("AdInfo imgUrl is empty");
            }
            return;
        }
    	
    	AdxReportHelper.report(adInfo,adInfo.getpBlockId(), "03");
    	
    	String iconUrl = adInfo.getBasicInfo().getIconUrl();
    	if(TextUtils.isEmpty(iconUrl)){
    		if (null != back) {
                back.onDownloadFailed("iconUrl is empty");
            }
    	}else{
    		String iconname = IdsUtil.getFileAllNameByUrl(iconUrl);
            
            downloadImage(iconUrl, iconname, adInfo.getpAdType(), new DownloadListener() {
				
				@Override
				public void onDownloadStarted() {
					
				}
				
				@Override
				public void onDownloadProcess(double percent, long total) {
					
				}
				
				@Override
				public void onDownloadFailed(String e) {
					if (null != back) {
						back.onDownloadFailed(e);
					}
				}
				
				@Override
				public void onDownloadCompleted() {
					if (null != back) {
						back.onDownloadCompleted();
					}
				}
			});
    	}
    	
    	// Images whose names can't be derived or are empty are skipped without a callback.
    	List<String> imgUrls = adInfo.getExtraInfo().getImgUrls();
    	for (String imgUrl : imgUrls) {
    		String name = null;
    		try {
                name = IdsUtil.getFileAllNameByUrl(imgUrl);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
    		
    		if (TextUtils.isEmpty(name)) {
				continue;
			}
    		
    		downloadImage(imgUrl, name, adInfo.getpAdType(), new DownloadListener() {
				
				@Override
				public void onDownloadStarted() {
					
				}
				
				@Override
				public void onDownloadProcess(double percent, long total) {
					
				}
				
				@Override
				public void onDownloadFailed(String e) {
					if (null != back) {
						back.onDownloadFailed(e);
					}
				}
				
				@Override
				public void onDownloadCompleted() {
					if (null != back) {
						back.onDownloadCompleted();
					}
				}
			});
		}
    }
    
    /**
     * Returns the live map, not a copy, so callers see entries added later by the handler.
     */
    public Map<String,AdInfo> getNativeAdInfoCache(){
    	
    	if(mNativeMap != null){
    		return mNativeMap;
    	}
    	return null;
    }
    
    /**
     * Unlike the private checks, this one takes a full path rather than a bare file name.
     */
    public static boolean getImageFileIsExist(String path) {
    	if (TextUtils.isEmpty(path)) {
    		return false;
    	}
        if (new File(path).exists()) {
            return true;
        }
        return false;
    }
    
}
