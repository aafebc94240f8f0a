package com.valretix.platform.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.valretix.TestSupport;
import com.valretix.ValretixAdsError;
import com.valretix.listener.InterstitialAdEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The four interstitial adapters over their SDK stand-ins. Chartboost and IronSource keep
 * static state, so every case uses its own block ids and a new adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdaptersTest {
    /** The platform names the server config uses, in the order of adapters(). */
    private static final String[] NAMES = {"Chartboost", "Supersonic", "Xiaomi", "Yumi"};
    private Activity mActivity;

    /** Records the listener calls, e.g. "ready id", "show id name". */
    private static class Events implements InterstitialAdEventListener {
        final List<String> list = new ArrayList<>();

        public void onCacheReady(String id) {
            list.add("ready " + id);
        }

        public void onAdFailed(String id, ValretixAdsError error, String msg) {
            list.add("failed " + id + " " + error);
        }

        public void onAdShow(String id, String name) {
            list.add("show " + id + " " + name);
        }

        public void onAdClick(String id) {
            list.add("click " + id);
        }

        public void onAdClose(String id) {
            list.add("close " + id);
        }
    }

    private static BasePlatform[] adapters() {
        return new BasePlatform[]{new ChartBoostInterstitial(), new IronSourceInterstitial(),
                new MiInterstitial(), new YumiInterstitial()};
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.startSdk();
        mActivity = TestSupport.activity();
        // The host's activity is in front (an earlier test may have left IronSource paused).
        IronSource.onResume(mActivity);
    }

    @Test
    public void eachAdapterLoadsShowsAndPassesClickAndClose() throws Exception {
        BasePlatform[] adapters = adapters();
        for (int i = 0; i < adapters.length; i++) {
            BasePlatform p = adapters[i];
            String name = NAMES[i];
            String our = "inter_ok_" + name;
            String block = "third_ok_" + name;
            Events ev = new Events();

            p.preload(mActivity, "app_" + name, block, "secret", our, ev);
            assertTrue(name, TestSupport.waitFor(() -> !ev.list.isEmpty()));
            assertEquals(name, Arrays.asList("ready " + our), ev.list);
            assertEquals(name, 2, p.getStatusCode(block));

            p.show(mActivity, block, our);
            assertTrue(name, TestSupport.waitFor(() -> ev.list.contains("close " + our)));
            // Yumi reloads by itself after the close, so only the first four count.
            List<String> expected = Arrays.asList("ready " + our, "show " + our + " " + name,
                    "click " + our, "close " + our);
            assertEquals(name, expected, ev.list.subList(0, Math.min(4, ev.list.size())));
        }
    }

    /** A repeat preload while the ad is ready reports it ready again (IronSource). */
    @Test
    public void repeatPreloadWhileReadyReportsReady() throws Exception {
        IronSourceInterstitial p = new IronSourceInterstitial();
        Events ev = new Events();
        p.preload(mActivity, "app_again", "third_again", "secret", "inter_again", ev);
        assertTrue(TestSupport.waitFor(() -> !ev.list.isEmpty()));
        p.preload(mActivity, "app_again", "third_again", "secret", "inter_again", ev);
        assertEquals(2, p.getStatusCode("third_again"));
        assertEquals(Arrays.asList("ready inter_again", "ready inter_again"), ev.list);
    }

    /**
     * A load without an app key fails to onAdFailed and leaves the adapter not ready; a show right
     * after preload, before the ad is ready, plays nothing.
     */
    @Test
    public void loadFailureAndShowBeforeReady() throws Exception {
        BasePlatform[] failing = adapters();
        BasePlatform[] early = adapters();
        for (int i = 0; i < failing.length; i++) {
            String name = NAMES[i];
            String our = "inter_fail_" + name;
            Events ev = new Events();
            failing[i].preload(mActivity, "", "third_fail_" + name, "", our, ev);
            assertTrue(name, TestSupport.waitFor(() -> !ev.list.isEmpty()));
            assertEquals(name, Arrays.asList("failed " + our + " INTERNAL_ERROR"), ev.list);
            assertNotEquals(name, 2, failing[i].getStatusCode("third_fail_" + name));

            String ourEarly = "inter_early_" + name;
            Events ev2 = new Events();
            early[i].preload(mActivity, "app_" + name, "third_early_" + name, "secret", ourEarly,
                    ev2);
            early[i].show(mActivity, "third_early_" + name, ourEarly);
            assertTrue(name, TestSupport.waitFor(() -> ev2.list.contains("ready " + ourEarly)));
            for (String e : ev2.list) {
                assertFalse(name + ": " + ev2.list, e.matches("(show|click|close) .*"));
            }
        }
    }
}
