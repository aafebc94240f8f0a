package com.valretix.platform.video;

import static com.valretix.TestSupport.activity;
import static com.valretix.TestSupport.startSdk;
import static com.valretix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.valretix.ValretixAdsError;
import com.valretix.factory.VideoFactory;
import com.valretix.listener.VideoEventListener;
import com.valretix.stub.Viewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The video adapters, created by VideoFactory by name, over their SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdaptersTest {
    private static final String[] NAMES = {"AdMob", "Adcolony", "Aliyun", "Applovin", "CentrixLink",
            "Changxian", "Chartboost", "Domob", "Supersonic", "Kingsoft", "LenovoAd", "Tapjoy", "Yezi",
            "Youlan", "Yumi", "Vungle"};

    /** Records each listener call as "event:ourBlockId[:platform]", and a reward as "rewarded:ourBlockId". */
    static class Events implements VideoEventListener {
        final List<String> list = new ArrayList<>();

        boolean has(String event) {
            return list.contains(event);
        }

        public void onVideoStarted(String id, String name) { list.add("started:" + id + ":" + name); }
        public void onVideoFinished(String id, boolean all) {
            list.add("finished:" + id);
            if (all) list.add("rewarded:" + id);
        }
        public void onVideoReady(String id) { list.add("ready"); }
        public void onVideoFailed(String id, ValretixAdsError e, String msg) { list.add("failed:" + e); }
        public void onPlayFailed(String id) { list.add("playFailed:" + id); }
        public void onVideoClick(String id) { list.add("click:" + id); }
    }

    /**
     * Every name: preload as ValretixVideoAd does (app key, numeric third-party block id, secret),
     * status 2 (Yumi only by polling getStatusCode), show, then onVideoStarted(our id, NAME) and
     * onVideoFinished(our id).
     */
    @Test
    public void everyAdapterPreloadsShowsAndFinishes() throws Exception {
        startSdk();
        Activity activity = activity();
        List<String> broken = new ArrayList<>();
        for (String name : NAMES) {
            VideoFactory.getInstance().createAdPlatform(name);
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform(name);
            Events events = new Events();
            String our = "adapter_" + name;
            // An adapter that an earlier test left at 1 or 2 counts as ready: ValretixVideoAd
            // would not preload it again. The preload only gives it this test's listener.
            int before = platform.getStatusCode();
            boolean wasReady = before == 1 || before == 2;
            platform.preload(activity, "key_" + name, "301", "secret_" + name, events);
            if (!waitFor(() -> wasReady || platform.getStatusCode() == 2)) {
                broken.add(name + " not ready " + events.list);
                continue;
            }
            platform.show(activity, "301", our);
            if (!waitFor(() -> events.has("finished:" + our))) {
                broken.add(name + " not finished " + events.list);
            } else if (!events.has("started:" + our + ":" + name)) {
                broken.add(name + " not started " + events.list);
            }
        }
        assertEquals("[]", broken.toString());
    }

    /**
     * Only a video watched to its end earns the reward: the viewer closes it early, then watches
     * the next through. Changxian's SDK tells only a session's start and stop, so a started one
     * earns it.
     */
    @Test
    public void rewardsOnlyAVideoWatchedToTheEnd() throws Exception {
        startSdk();
        Activity activity = activity();
        BaseVideoPlatform[] platforms = {new ApplovinVideo(), new YeziVideo(), new YumiVideo(), new ChangxianVideo()};
        try {
            for (BaseVideoPlatform platform : platforms) {
                String name = platform.getPlatformName();
                for (boolean full : name.equals("Changxian") ? new boolean[]{true} : new boolean[]{false, true}) {
                    Viewer.watchesToEnd = full;
                    Events events = new Events();
                    String our = "reward_" + name + "_" + full;
                    platform.preload(activity, "key_" + name, "302", "secret", events);
                    assertTrue(name, waitFor(() -> platform.getStatusCode() == 2));
                    platform.show(activity, "302", our);
                    assertTrue(name + " " + events.list, waitFor(() -> events.has("finished:" + our)));
                    assertEquals(name + " " + events.list, full, events.has("rewarded:" + our));
                }
            }
        } finally {
            Viewer.watchesToEnd = true;
        }
    }

    /**
     * A repeat preload keeps Yumi and Supersonic ready when they are; Domob, destroyed in
     * between, registers with its SDK again and plays.
     */
    @Test
    public void repeatPreloadKeepsReadyAndRegistersAgainAfterDestroy() throws Exception {
        startSdk();
        Activity activity = activity();
        for (BaseVideoPlatform platform : new BaseVideoPlatform[]{new YumiVideo(), new IronSourceVideo()}) {
            Events events = new Events();
            platform.preload(activity, "key_again", "303", "", events);
            assertTrue(platform.getPlatformName(), waitFor(() -> platform.getStatusCode() == 2));
            platform.preload(activity, "key_again", "303", "", events);
            assertEquals(platform.getPlatformName(), 2, platform.getStatusCode());
        }
        DomobVideo domob = new DomobVideo();
        Events events = new Events();
        domob.preload(activity, "key_Domob", "", "", events);
        assertTrue(waitFor(() -> domob.getStatusCode() == 2));
        domob.onDestroy();
        domob.preload(activity, "key_Domob", "", "", events);
        domob.show(activity, "", "domob_again");
        assertTrue(events.list.toString(), waitFor(() -> events.has("finished:domob_again")));
        domob.onDestroy();
    }

    /**
     * Adapters that check readiness in show refuse with onPlayFailed(our id) when shown before
     * their load has answered (the main looper is paused). Adcolony and Aliyun are new instances;
     * Vungle, whose SDK keeps one listener, is the factory's, on a placement never loaded.
     */
    @Test
    public void showBeforeReadyCallsOnPlayFailed() throws Exception {
        startSdk();
        Activity activity = activity();
        VideoFactory.getInstance().createAdPlatform("Vungle");
        BaseVideoPlatform[] platforms = {new AdcolonyVideo(), new AliyunVideo(),
                VideoFactory.getInstance().getPlatform("Vungle")};
        for (BaseVideoPlatform platform : platforms) {
            String name = platform.getPlatformName();
            Events events = new Events();
            String block = "unloaded_" + name + System.nanoTime();
            platform.preload(activity, "key_" + name, block, "secret", events);
            platform.show(activity, block, "np_" + name);
            assertTrue(name + " " + events.list, waitFor(() -> events.has("playFailed:np_" + name)));
            assertTrue(name + " " + events.list, !events.list.toString().contains("started"));
        }
    }

    /**
     * A load that fails reaches the listener's onVideoFailed (ValretixVideoAd turns it into
     * onAdsFailure): Youlan with no ad space id, Domob whose SDK has an empty app key, Kingsoft
     * whose SDK refuses to start without one, AdMob with no ad unit id.
     */
    @Test
    public void loadFailureCallsOnVideoFailed() throws Exception {
        startSdk();
        Activity activity = activity();
        Events youlan = new Events();
        new YoulanVideo().preload(activity, "key_Youlan", "", "", youlan);
        assertTrue("Youlan " + youlan.list, waitFor(() -> youlan.has("failed:INTERNAL_ERROR")));

        Events domob = new Events();
        DomobVideo failing = new DomobVideo();
        failing.preload(activity, "", "", "", domob);
        assertTrue("Domob " + domob.list, waitFor(() -> domob.has("failed:INTERNAL_ERROR")));
        assertTrue("Domob " + domob.list, !domob.has("ready"));
        // The Domob SDK is shared: give it an app key again and drop these listeners, so the
        // factory's Domob loads in later tests.
        failing.onDestroy();
        DomobVideo restore = new DomobVideo();
        restore.preload(activity, "key_Domob", "", "", null);
        restore.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();

        Events kingsoft = new Events();
        new KingsoftVideo().preload(activity, "", "", "", kingsoft);
        assertTrue("Kingsoft " + kingsoft.list, waitFor(() -> kingsoft.has("failed:INTERNAL_ERROR")));
        // The app's one AdMob ad may still hold a video another test loaded: drop it first.
        MobileAds.getRewardedVideoAdInstance(activity).destroy(activity);
        Events admob = new Events();
        new AdMobVideo().preload(activity, "key_AdMob", "", "", admob);
        assertTrue("AdMob " + admob.list, waitFor(() -> admob.has("failed:INTERNAL_ERROR")));
        assertTrue("AdMob " + admob.list, !admob.has("ready"));
    }
}
