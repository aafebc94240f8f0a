package com.valretix.platform.video;

import static com.valretix.TestSupport.activity;
import static com.valretix.TestSupport.startSdk;
import static com.valretix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valretix.ValretixAdsError;
import com.valretix.factory.VideoFactory;
import com.valretix.listener.VideoEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * J3: the video adapters, created by VideoFactory by name, over their SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdaptersTest {
    private static final String[] NAMES = {"AdMob", "Adcolony", "Aliyun", "Applovin", "CentrixLink",
            "Changxian", "Chartboost", "Domob", "Supersonic", "Kingsoft", "LenovoAd", "Tapjoy", "Yezi",
            "Youlan", "Yumi", "Vungle"};

    /** Records each listener call as "event:ourBlockId[:platform]". */
    static class Events implements VideoEventListener {
        final List<String> list = new ArrayList<>();

        boolean has(String event) {
            return list.contains(event);
        }

        public void onVideoStarted(String id, String name) { list.add("started:" + id + ":" + name); }
        public void onVideoFinished(String id, boolean all) { list.add("finished:" + id); }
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
            String our = "j3_" + name;
            // An adapter that an earlier test left at 1 or 2 counts as ready: ValretixVideoAd
            // would not preload it again, and a repeat preload keeps Supersonic and Yumi at 1
            // while their SDK holds the video. The preload only gives it this test's listener.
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
     * onAdsFailure): Youlan with no ad space id, Domob whose SDK has an empty app key.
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
    }
}
