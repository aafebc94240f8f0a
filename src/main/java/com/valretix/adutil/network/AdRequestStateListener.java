package com.valretix.adutil.network;

import java.util.Map;

/**
 * Outcome of a config request made by HttpHelper.
 */
public interface AdRequestStateListener {

    void onRequestStart();

    void onRequestSuccess(int adType, Map<String, Object> map);

    void onRequestFailed(int adType, int errorCode);
}
