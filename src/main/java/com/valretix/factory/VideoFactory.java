/*
 * A lazily built singleton keeps a map from name to adapter. createAdPlatform builds at most one
 * adapter per known NAME through a switch, and getPlatform looks it up; both lock on the instance.
 * getPlatformList does not touch the map: it probes each PLATFORMS entry's SDK class by
 * reflection. Nothing here removes an entry, so a created name keeps the same adapter.
 */
package com.valretix.factory;

import com.valretix.common.utils.LogUtil;
import com.valretix.platform.video.AdMobVideo;
import com.valretix.platform.video.AdcolonyVideo;
import com.valretix.platform.video.AliyunVideo;
import com.valretix.platform.video.ApplovinVideo;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.platform.video.CentrixLinkVideo;
import com.valretix.platform.video.ChangxianVideo;
import com.valretix.platform.video.ChartboostVideo;
import com.valretix.platform.video.DomobVideo;
import com.valretix.platform.video.IronSourceVideo;
import com.valretix.platform.video.KingsoftVideo;
import com.valretix.platform.video.LenovoAdVideo;
import com.valretix.platform.video.TapjoyVideo;
import com.valretix.platform.video.VungleVideo;
import com.valretix.platform.video.YeziVideo;
import com.valretix.platform.video.YoulanVideo;
import com.valretix.platform.video.YumiVideo;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates and keeps the rewarded-video adapters, one instance per platform NAME.
 */
public class VideoFactory {

    private static final String TAG = "ValretixAds_VideoFactory";
    private static VideoFactory sInstance;

    /**
     * Each adapter's NAME and the SDK class it needs.
     */
    private static final String[][] PLATFORMS = {
            {AdMobVideo.NAME, AdMobVideo.CLASS_NAME},
            {AdcolonyVideo.NAME, AdcolonyVideo.CLASS_NAME},
            {AliyunVideo.NAME, AliyunVideo.CLASS_NAME},
            {ApplovinVideo.NAME, ApplovinVideo.CLASS_NAME},
            {CentrixLinkVideo.NAME, CentrixLinkVideo.CLASS_NAME},
            {ChangxianVideo.NAME, ChangxianVideo.CLASS_NAME},
            {ChartboostVideo.NAME, ChartboostVideo.CLASS_NAME},
            {DomobVideo.NAME, DomobVideo.CLASS_NAME},
            {IronSourceVideo.NAME, IronSourceVideo.CLASS_NAME},
            {KingsoftVideo.NAME, KingsoftVideo.CLASS_NAME},
            {LenovoAdVideo.NAME, LenovoAdVideo.CLASS_NAME},
            {TapjoyVideo.NAME, TapjoyVideo.CLASS_NAME},
            {YeziVideo.NAME, YeziVideo.CLASS_NAME},
            {YoulanVideo.NAME, YoulanVideo.CLASS_NAME},
            {YumiVideo.NAME, YumiVideo.CLASS_NAME},
            {VungleVideo.NAME, VungleVideo.CLASS_NAME}
    };

    /**
     * Guarded by the instance lock of getPlatform and createAdPlatform, and keyed by the same NAME
     * strings the switch matches.
     */
    private final Map<String, BaseVideoPlatform> mPlatforms = new HashMap<>();

    private VideoFactory() {
    }

    /**
     * Synchronized on the class, so two first callers cannot each build an instance with its own
     * map.
     */
    public static synchronized VideoFactory getInstance() {
        if (sInstance == null) {
            sInstance = new VideoFactory();
        }
        return sInstance;
    }

    /**
     * The integrated platforms, those whose SDK class loads, as comma-separated names, e.g.
     * "AdMob,Tapjoy"; sent with the config request.
     */
    public String getPlatformList() {
        StringBuilder list = new StringBuilder();
        for (String[] platform : PLATFORMS) {
            try {
                // Loading the SDK class is the integration test. A missing SDK makes this throw an
                // exception or a linkage Error, which is why Throwable is caught and the name
                // skipped.
                Class.forName(platform[1]);
                // The separator is added only after something is appended, so one integrated SDK
                // gives its bare name and none gives an empty string.
                list.append(list.length() > 0 ? "," : "").append(platform[0]);
            } catch (Throwable e) {
                LogUtil.d(TAG, platform[0] + " SDK not integrated");
            }
        }
        return list.toString();
    }

    /**
     * The platform of this name, or null when it has not been created.
     */
    public synchronized BaseVideoPlatform getPlatform(String name) {
        // Only a lookup: a name stays null here until createAdPlatform runs for it, as
        // VideoConfigManager.getThirdPartyList does.
        return mPlatforms.get(name);
    }

    /**
     * Creates the adapter of this name unless it exists; an unknown name creates nothing.
     */
    public synchronized void createAdPlatform(String name) {
        // A null name would make the string switch throw NullPointerException. An existing entry
        // keeps its adapter, so its state is not replaced.
        if (name == null || mPlatforms.containsKey(name)) {
            return;
        }
        BaseVideoPlatform platform;
        // The case labels are the adapters' NAME constants. An unlisted name logs and returns
        // before the put, leaving the map unchanged.
        switch (name) {
            case AdMobVideo.NAME: platform = new AdMobVideo(); break;
            case AdcolonyVideo.NAME: platform = new AdcolonyVideo(); break;
            case AliyunVideo.NAME: platform = new AliyunVideo(); break;
            case ApplovinVideo.NAME: platform = new ApplovinVideo(); break;
            case CentrixLinkVideo.NAME: platform = new CentrixLinkVideo(); break;
            case ChangxianVideo.NAME: platform = new ChangxianVideo(); break;
            case ChartboostVideo.NAME: platform = new ChartboostVideo(); break;
            case DomobVideo.NAME: platform = new DomobVideo(); break;
            case IronSourceVideo.NAME: platform = new IronSourceVideo(); break;
            case KingsoftVideo.NAME: platform = new KingsoftVideo(); break;
            case LenovoAdVideo.NAME: platform = new LenovoAdVideo(); break;
            case TapjoyVideo.NAME: platform = new TapjoyVideo(); break;
            case YeziVideo.NAME: platform = new YeziVideo(); break;
            case YoulanVideo.NAME: platform = new YoulanVideo(); break;
            case YumiVideo.NAME: platform = new YumiVideo(); break;
            case VungleVideo.NAME: platform = new VungleVideo(); break;
            default:
                LogUtil.w(TAG, "unknown video platform: " + name);
                return;
        }
        // Only an adapter whose constructor returned is stored; if it throws, nothing is cached
        // and a later call tries again.
        mPlatforms.put(name, platform);
    }
}
