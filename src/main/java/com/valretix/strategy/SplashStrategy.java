package com.valretix.strategy;

import com.valretix.adutil.parser.AdData;

import java.util.Map;

/**
 * A way to get and show a splash ad: the own DSP (SplashAdxStrategy) or mediated platforms
 * (SplashMediationStrategy).
 */
public interface SplashStrategy {

    void parseData(Map<String, Object> requestParams);

    void load();

    void downloadResource(AdData.AdInfo adInfo);

    void chosePlatformAndShow(AdData.AdInfo adInfo);

    void onResume();

    void onPause();

    void onDestory();
}
