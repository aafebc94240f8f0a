/*
 * Drives an interstitial SDK entirely through reflection, so the adapter runs without the SDK and
 * does nothing when its class is absent. preload posts a one-time setup to the UI thread: it
 * builds the SDK object with the app key, attaches a YumiListener that holds this adapter, and
 * requests an ad. show calls the SDK show method on that object, getStatusCode returns the
 * statusCode field, and onDestory forwards to the SDK destroy method. The listener shares this
 * adapter's public mOurBlockId and statusCode.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class YumiInterstitial extends BasePlatform {
    public static final String NAME = "Yumi";
    public static final String CLASS_NAME = "com.yumi.android.sdk.ads.publish.YumiInterstitial";
    public static final String VERSION = "3.0.2.1";
    private static final String TAG = "ValretixAds_YumiInterstitial";
    /**
     * 0 until setup, 1 once the listener is attached and before the ad request, 4 if any
     * reflective setup step throws. It is public, so code outside this class can also change it.
     */
    public int statusCode = 0;

    private String mAppkey = "";
    public String mOurBlockId = "";
    private Context mContext = null;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private Object yumiInterstitialInstance;
    /**
     * Filled in by the UI runnable before the instance is constructed, so it is non-null whenever
     * yumiInterstitialInstance is; show and onDestory look methods up on it.
     */
    private Class<?> yumiInterstitial = null;
    private Class<?> iYumiInterstititalListener = null;
    private YumiListener mYumiListener = null;

    @Override
    public void preload(final Activity activity, String appKey, String blockId, String businessId, String ourBlockId, InterstitialAdEventListener listener) {
        Class<?> yumiClass = null;
        try {
            yumiClass = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (yumiClass == null) {
            return;
        }
        mInterstitialAdEventListener = listener;
        mContext = activity.getApplicationContext();

        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        LogUtil.i(TAG, "Yumi prelaod: " + appKey + " " + ourBlockId);
        // Setup runs on the UI thread, so a preload made before the first runnable finishes posts
        // a second runnable, which then sees the instance and stops.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Once an instance exists, repeated preloads neither report the init event
                    // again nor issue another request.
                    if (yumiInterstitialInstance != null) {
                        LogUtil.w(TAG, "auto mode just load once");
                        return;
                    }
                    //上报 初始化 事件
                    ReportHelper.Builder preloadBuilder = new ReportHelper.Builder()
                            .setEventType("03")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportInterstitial(preloadBuilder);
                    yumiInterstitial = Class.forName(CLASS_NAME);

                    // 构造函数 实例化
                    Constructor ctor = yumiInterstitial.getConstructor(Activity.class, String.class, boolean.class);
                    yumiInterstitialInstance = ctor.newInstance(activity, mAppkey, true);
                    iYumiInterstititalListener = Class.forName("com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener");

                    // 设置 事件监听
                    if (mYumiListener == null) {
                        mYumiListener = new YumiListener(mContext, activity, mInterstitialAdEventListener, YumiInterstitial.this);
                    }
                    Method setInterstitialEventListener = yumiInterstitial.getDeclaredMethod("setInterstitialEventListener", iYumiInterstititalListener);
                    setInterstitialEventListener.invoke(yumiInterstitialInstance, mYumiListener);

                    // Set before the request call, so status reads 1 even if the request itself
                    // then throws and the catch overwrites it with 4.
                    statusCode = 1;

                    // 请求广告
                    Method requestYumiInterstitial = yumiInterstitial.getDeclaredMethod("requestYumiInterstitial");
                    requestYumiInterstitial.invoke(yumiInterstitialInstance);
                } catch (Exception e) {
                    statusCode = 4;
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "Yumi show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        try {
            // A finishing activity only logs. Otherwise the show report is sent before the SDK
            // call, whether or not an ad has loaded.
            if (activity.isFinishing()) {
                LogUtil.e(TAG, "ERROR：activity has been destory!!!");
            } else {
                // A null instance means setup never got as far as construction, so show does
                // nothing.
                if (yumiInterstitialInstance != null) {
                    // 上报 展示 事件
                    ReportHelper.Builder showBuilder = new ReportHelper.Builder()
                            .setEventType("14")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(showBuilder);
                    // The method is looked up on every call, and reflection exceptions are printed
                    // and swallowed, so the caller sees no failure.
                    Method showInterstitial = yumiInterstitial.getDeclaredMethod("showInterstitial", boolean.class);
                    showInterstitial.invoke(yumiInterstitialInstance, false);
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getStatusCode(String blockId) {
        LogUtil.i(TAG, "Yumi getStatusCode: " + statusCode);
        return statusCode;
    }

    public String getOurBlockId() {
        return mOurBlockId;
    }

    public void onDestory() {
        // Returns without effect when preload never built the instance.
        if (yumiInterstitialInstance == null || yumiInterstitial == null) {
            return;
        }
        try {
            Method onDestory = yumiInterstitial.getDeclaredMethod("onDestory");
            onDestory.invoke(yumiInterstitialInstance);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


}
