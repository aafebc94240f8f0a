/*
 * Holds process-wide SDK state in static fields: application context, app key, landing time,
 * session id, a draft time and two synchronized collections. setSessionId derives its id from the
 * context's UUID and sLandingTime, so setApplicationContext and setLandingTime need to run before
 * it. onDestory resets the session values and collections but keeps the context and app key.
 */
package com.valretix.properties;

import android.content.Context;

import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClientProperties {

	private static Context sApplicationContext;

	/**
	 * 应用ID
	 */
	private static String sAppKey;
	/**
	 * 一个用户的唯一标识（用户id）+手机落地广告时间
	 */
	private static String sSessionId = "";
	/**
	 * 手机落地广告时间
	 */
	private static long sLandingTime;

	public static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 E kk点mm分ss秒", Locale.getDefault());

	public static long sDraftTime;

	/**
	 * Each single call is synchronized, but iterating either collection still needs a lock on that
	 * collection.
	 */
	public static Map<String, Object> sdkMap = Collections.synchronizedMap(new HashMap<String, Object>());
	public static List<String> nativeName = Collections.synchronizedList(new ArrayList<String>());

	public static Context getApplicationContext() {
		return sApplicationContext;
	}

	public static void setApplicationContext(Context context) {
		sApplicationContext = context;
	}

	public static String getAppKey() {
		return sAppKey;
	}

	public static void setAppKey(String appKey) {
		sAppKey = appKey;
	}

	public static String getSessionId() {
		return sSessionId;
	}

	/**
	 * The landing time is appended as decimal digits before hashing; for example, an unset time of
	 * 0 appends "0" to the UUID.
	 */
	public static void setSessionId() {
		sSessionId = StringUtil.md5(ContextUtil.getUUID(sApplicationContext) + sLandingTime);
	}

	public static long getLandingTime() {
		return sLandingTime;
	}

	public static void setLandingTime() {
		sLandingTime = System.currentTimeMillis();
	}

	/**
	 * 释放内存
	 */
	public static void onDestory() {
		sLandingTime = 0;
		sSessionId = "";
		sDraftTime = 0;
		sdkMap.clear();
		nativeName.clear();
	}

}
