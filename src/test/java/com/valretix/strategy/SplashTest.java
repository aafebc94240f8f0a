/*
 * Tests the splash paths: SplashAdxStrategy shows a DSP splash built from AdData, and
 * SplashMediationStrategy picks a platform from a mediation config, then preloads and shows it.
 * Each test starts the SDK through TestSupport.startSdk, which returns the AdServerStub whose
 * received() lines prove which requests and reports went out. The main looper's clock is moved
 * with idle, so show times, skips and timeouts happen without real waiting. Events turns every
 * callback into one line, so the order and count of callbacks are compared as lists. Later tests
 * feed broken images, wrong orientations, missing config parts, unknown platforms and zero rates,
 * and check that each failure is told once with its exact message.
 */
package com.valretix.strategy;

import static com.valretix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valretix.TestSupport;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.listener.SplashAdListener;
import com.valretix.stub.AdServerStub;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * DSP splash and mediated splash, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * A new folder for each test. It serves as the root of a second server that offers only the
     * files a test writes there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records every callback as a line. */
    static class Events implements SplashAdListener {
        /**
         * The list is synchronized, so callbacks and the test's reads do not race if a callback
         * comes on another thread.
         */
        final List<String> lines = Collections.synchronizedList(new ArrayList<>());

        public void onAdsReady(String id) { lines.add("ready " + id); }
        public void onAdsPresent(String id) { lines.add("present " + id); }
        public void onAdsClick(String id) { lines.add("click " + id); }
        /**
         * The finish state is printed by its enum name, e.g. "dismissed dsp_splash_1 SKIPPED".
         */
        public void onAdsDismissed(String id, ValretixAds.FinishState s) { lines.add("dismissed " + id + " " + s); }
        public void onAdSkip(long ms) { lines.add("skip " + ms); }
        public void onAdsFailure(String id, ValretixAdsError e, String msg) { lines.add("failure " + id + " " + msg); }
    }

    /** Whether the server received a line holding the fragment, from its line "from" on. */
    private static boolean reported(AdServerStub server, int from, String fragment) throws InterruptedException {
        // The result is true only if the fragment turns up within waitFor's polling.
        return waitFor(() -> {
            // The copy is a snapshot, so the slice below does not view a list that the server
            // keeps appending to.
            List<String> lines = new ArrayList<>(server.received());
            // "from" is the count taken before the action under test. With from = 12, the first
            // twelve lines, such as startup traffic, are skipped.
            return lines.subList(from, lines.size()).stream().anyMatch(line -> line.contains(fragment));
        });
    }

    /**
     * Moves the looper clock on by whole seconds and runs every task due by then.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The strategies read the ad from the "AdData" key of this map.
     */
    private static Map<String, Object> params(AdData data) {
        return Collections.singletonMap("AdData", data);
    }

    /** A DSP splash ad of this image, jump type and package, shown for 4 s. */
    private static AdData ad(Object img, Object jumpType, Object pkg) throws Exception {
        return ad(img, jumpType, pkg, 4);
    }

    private static AdData ad(Object img, Object jumpType, Object pkg, int waitTime) throws Exception {
        AdData data = new AdData();
        // The arguments are spliced into the JSON text as they are, so img and pkg must not
        // contain a single quote. waitTime is the show time in extraInfo, and a value of 0 is used
        // later to force the timeout.
        data.decode(new JSONObject("{adInfos:[{pAdType:4,extraInfo:{imgUrls:['" + img + "'],waitTime:" + waitTime + "},"
                + "basicInfo:{jumpType:" + jumpType + ",packageName:'" + pkg + "'}}]}"));
        return data;
    }

    /** A splash config: our block with two configs, "Other" at rate 0 before "Adx" at rate 1. */
    private static JSONObject config(String block, String platforms) throws Exception {
        // Block id and block name are the same value. Adx gets an app key and Other gets none, and
        // Other has no adapter, as the unknown-platform test shows.
        return new JSONObject("{globalConfig:{templateShowTime:5},"
                + "appBlockIdList:[{ourBlockId:'" + block + "',showLimit:'0',rate:1}],"
                + "thirdPartyAppInfo:[{thirdPartyName:'Adx',thirdPartyAppkey:'k'},{thirdPartyName:'Other'}],"
                + "thirdBlockList:[{blockId:'" + block + "',blockIdName:'" + block + "',configs:[" + platforms + "]}],"
                + "serverInfo:{reportUrl:'r'}}");
    }

    /**
     * Other at rate 0 is listed first, so expecting Adx shows that a zero-rate entry is passed
     * over.
     */
    private static final String OTHER_THEN_ADX = "{thirdPartyName:'Other',thirdBlockId:'o',rate:0},"
            + "{thirdPartyName:'Adx',thirdBlockId:'adx_1',rate:1}";

    @Test
    public void adxStrategyShowsTheDspSplash() throws Exception {
        AdServerStub server = TestSupport.startSdk();
        Activity activity = TestSupport.activity();
        // An array, so that the lambda can set the flag.
        boolean[] synced = {false};
        AdConfigAnalysis.getInstance().syncDspConfig(activity, "demo_app_key", 4, new String[]{"splash_j8"}, "",
                id -> synced[0] = true);
        assertTrue(waitFor(() -> synced[0]));
        // Reads back the AdData that the sync stored.
        AdData data = AdConfigAnalysis.getInstance().getConfigProcessor(4).getAdData();
        // Marks where this test's server lines begin.
        int from = server.received().size();
        FrameLayout container = new FrameLayout(activity);
        Events events = new Events();

        new SplashAdxStrategy(activity, container, "splash_j8", events).parseData(params(data));

        assertTrue(waitFor(() -> container.getChildCount() == 1));
        assertTrue(new File(ValretixAdsConfig.AD_SPLASH_ROOT_PATH, "splash.png").isFile());
        // The callback id is dsp_splash_1 from the served data, not the block id splash_j8.
        assertEquals(List.of("present dsp_splash_1"), events.lines);
        // Two report channels are checked: a GET tracking URL and JSON events, whose eventType
        // codes are matched as the server received them.
        assertTrue(reported(server, from, "REPORT GET /report/track?e=show&b=dsp_splash_1&ts="));
        assertTrue(reported(server, from, "\"eventType\":\"04\",\"sspType\":1,\"blockId\":\"splash_j8\""));
        assertTrue(reported(server, from, "\"eventType\":\"05\",\"sspType\":1,\"blockId\":\"splash_j8\""));

        // Child 0 is clicked as the ad's image; child 1 serves as the skip control below.
        ViewGroup ad = (ViewGroup) container.getChildAt(0);
        ad.getChildAt(0).performClick();
        assertTrue(reported(server, from, "REPORT GET /report/track?e=click&b=dsp_splash_1"));
        assertTrue(reported(server, from, "\"eventType\":\"06\",\"sspType\":1,\"blockId\":\"splash_j8\""));

        // Because usedTime comes from the looper clock, idling 2 s makes it exactly 2000.
        idle(2);
        ad.getChildAt(1).performClick();
        // Skipping removes the view at once, without a further idle.
        assertEquals(0, container.getChildCount());
        assertTrue(reported(server, from, "\"eventType\":\"16\",\"sspType\":1,\"blockId\":\"splash_j8\",\"usedTime\":2000"));
        assertTrue(reported(server, from, "\"eventType\":\"07\",\"sspType\":1,\"blockId\":\"splash_j8\""));
        // 6 s is past the 4 s show time, so any late second dismissal would show up in the list.
        idle(6);
        assertEquals(List.of("present dsp_splash_1", "click dsp_splash_1", "dismissed dsp_splash_1 SKIPPED"),
                events.lines);
    }

    @Test
    public void mediationPicksAdxPreloadsAndShows() throws Exception {
        AdServerStub server = TestSupport.startSdk();
        Activity activity = TestSupport.activity();
        FrameLayout container = new FrameLayout(activity);
        Events events = new Events();
        int from = server.received().size();

        SplashMediationStrategy strategy = new SplashMediationStrategy(activity, container, "demo_app_key",
                "splash_j9", events);
        strategy.parseData(HttpHelper.parseMediationConfig(config("splash_j9", OTHER_THEN_ADX)));
        // The choice needs parseData first; null is passed as the argument here.
        strategy.chosePlatformAndShow(null);

        assertTrue(waitFor(() -> container.getChildCount() == 1));
        assertEquals("Adx", strategy.getPlatformName());
        assertEquals(List.of("present splash_j9"), events.lines);
        // The mediation path reports with sspType 2, while the direct DSP path above reports with
        // 1.
        assertTrue(reported(server, from, "\"eventType\":\"02\",\"adType\":4,\"sspType\":2"));
        assertTrue(reported(server, from, "REQUEST GET /dsp?adType=4&appKey=demo_app_key&blockIds=splash_j9"));
        // The factory logs the platform it creates, and the line ends with that name.
        assertTrue(ShadowLog.getLogsForTag("ValretixAds_SplashFactory").stream()
                .anyMatch(l -> l.msg.endsWith(": Adx")));

        // After 5 s of looper time the splash leaves on its own, so it ends COMPLETED, not
        // SKIPPED.
        idle(5);
        assertEquals(0, container.getChildCount());
        assertEquals(List.of("present splash_j9", "dismissed splash_j9 COMPLETED"), events.lines);
    }

    @Test
    public void adxStrategyRefusesBadCreativesAndTimesOut() throws Exception {
        AdServerStub server = TestSupport.startSdk();
        // Robolectric's legacy decoder reads any unknown data as a 100x100 image unless told not to.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The main stub serves files/landscape.png and files/splash.png.
        String base = ValretixAdsConfig.SERVER_URL;
        File files = tmp.newFolder("files");
        Files.write(new File(files, "broken.png").toPath(), "not an image".getBytes());
        // This server serves only the files/broken.png written above.
        AdServerStub other = new AdServerStub(tmp.getRoot().getPath()).start();
        // The app's own package is installed, so jump type 0 with it is refused. The expected
        // messages match the code's text exactly, spelling included.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Object[][] cases = {
                {other.baseUrl() + "files/broken.png", 1, "", "img File corruption,delte!!!"},
                {base + "files/landscape.png", 1, "", "adx splash portrait but imgheight < imgwidth"},
                {base + "files/splash.png", 0, pkg, pkg + " is installeds"},
        };
        for (Object[] c : cases) {
            // A new activity and container for each case, so no view or callback carries over
            // between cases.
            Activity activity = TestSupport.activity();
            FrameLayout container = new FrameLayout(activity);
            Events events = new Events();
            new SplashAdxStrategy(activity, container, "splash_bad", events).parseData(params(ad(c[0], c[1], c[2])));
            assertTrue(waitFor(() -> !events.lines.isEmpty()));
            // 4 s is the default waitTime, so the timeout would have fired by now.
            idle(4);
            // Told once: the wait-time timeout stays silent after the failure.
            assertEquals(List.of("failure splash_bad " + c[3]), events.lines);
            assertEquals(0, container.getChildCount());
        }
        // Timed out before the image came: nothing is shown once it has.
        Activity activity = TestSupport.activity();
        FrameLayout late = new FrameLayout(activity);
        Events lateEvents = new Events();
        // With waitTime 0 the timeout fires before the download ends.
        new SplashAdxStrategy(activity, late, "splash_late", lateEvents).parseData(params(ad(base + "files/splash.png", 1, "", 0)));
        assertTrue(reported(server, 0, "\"eventType\":\"04\",\"sspType\":1,\"blockId\":\"splash_late\""));
        assertEquals(List.of("failure splash_late SplashAd parseData getTimeOut"), lateEvents.lines);
        assertEquals(0, late.getChildCount());
        // The undecodable file is not left in the splash directory.
        assertFalse(new File(ValretixAdsConfig.AD_SPLASH_ROOT_PATH, "broken.png").exists());
        other.stop();

        // Adds a landscape qualifier, so activities built after this one are landscape and the
        // portrait image fails the opposite check.
        RuntimeEnvironment.setQualifiers("+land");
        Events landscape = new Events();
        activity = TestSupport.activity();
        new SplashAdxStrategy(activity, new FrameLayout(activity), "splash_land", landscape)
                .parseData(params(ad(base + "files/splash.png", 1, "")));
        assertTrue(waitFor(() -> !landscape.lines.isEmpty()));
        // Only the first line is checked here.
        assertEquals("failure splash_land adx splash landscape but imgWidth < imgheight", landscape.lines.get(0));

        Events none = new Events();
        // With no data at all, the failure comes from the config timeout after the idle.
        new SplashAdxStrategy(activity, new FrameLayout(activity), "splash_none", none).parseData(null);
        idle(3);
        assertEquals(List.of("failure splash_none SplashAd getConfig getTimeOut"), none.lines);
    }

    @Test
    public void mediationParseDataNamesEachMissingPart() throws Exception {
        TestSupport.startSdk();
        Activity activity = TestSupport.activity();
        String[][] cases = {
                {"globalConfig", "global config is null"},
                {"appBlockIdList", "adx config appblockinfo is empty"},
                {"thirdPartyAppInfo", "3rdPartyInfo is null"},
                {"thirdBlockList", "thirdPartyBlockInfos is null"},
                {"serverInfo", "serverInfo is null"},
        };
        Events events = new Events();
        // A null container is enough, because every call here fails in parseData before anything
        // is shown.
        SplashMediationStrategy strategy = new SplashMediationStrategy(activity, null, "k", "splash_p", events);
        List<String> expected = new ArrayList<>();
        // One strategy is reused, so each parseData below adds exactly one failure line, in this
        // order.
        strategy.parseData(null);
        expected.add("failure splash_p results config is null");
        for (String[] c : cases) {
            JSONObject json = config("splash_p", OTHER_THEN_ADX);
            // Removing one top-level key at a time names each missing part.
            json.remove(c[0]);
            strategy.parseData(HttpHelper.parseMediationConfig(json));
            expected.add("failure splash_p " + c[1]);
        }
        JSONObject json = config("splash_p", OTHER_THEN_ADX);
        // The list is kept, but its block id is empty.
        json.getJSONArray("appBlockIdList").getJSONObject(0).put("ourBlockId", "");
        strategy.parseData(HttpHelper.parseMediationConfig(json));
        expected.add("failure splash_p adx config appblockinfo blockId is empty");
        assertEquals(expected, events.lines);
    }

    @Test
    public void mediationFailsOnUnknownPlatformAndPreloadTimeout() throws Exception {
        TestSupport.startSdk();
        Activity activity = TestSupport.activity();
        FrameLayout container = new FrameLayout(activity);
        Events unknown = new Events();
        SplashMediationStrategy strategy = new SplashMediationStrategy(activity, container, "k", "splash_u", unknown);
        // Other, the only platform at rate 1, has no adapter, so creating it fails.
        strategy.parseData(HttpHelper.parseMediationConfig(config("splash_u", "{thirdPartyName:'Other',rate:1}")));
        strategy.chosePlatformAndShow(null);
        assertEquals(List.of("failure splash_u Third party splash platform create failed!!!"), unknown.lines);

        // Rates summing to 0 choose nothing.
        Events zero = new Events();
        strategy = new SplashMediationStrategy(activity, container, "k", "splash_z", zero);
        strategy.parseData(HttpHelper.parseMediationConfig(config("splash_z",
                "{thirdPartyName:'Adx',rate:0},{thirdPartyName:'Other',rate:0}")));
        strategy.chosePlatformAndShow(null);
        assertEquals(List.of("failure splash_z server data is error"), zero.lines);

        // A "_YS" platform chosen from the saved config by an instance that did not parse it.
        JSONObject ys = config("splash_y", "{thirdPartyName:'Other_YS',rate:1}");
        // Other_YS is added to the app info so the parse succeeds and the config is saved.
        ys.getJSONArray("thirdPartyAppInfo").put(new JSONObject("{thirdPartyName:'Other_YS'}"));
        new SplashMediationStrategy(activity, container, "k", "splash_y", new Events())
                .parseData(HttpHelper.parseMediationConfig(ys));
        Events saved = new Events();
        // This instance never parsed. It chooses from the config saved by the instance above and
        // fails to create the platform.
        new SplashMediationStrategy(activity, container, "k", "splash_y", saved).chosePlatformAndShow(null);
        assertEquals(List.of("failure splash_y Third party splash platform create failed!!!"), saved.lines);

        // An ad server without a DSP splash answer: the Adx preload never becomes ready.
        AdServerStub empty = new AdServerStub(tmp.getRoot().getPath()).start();
        // The SDK's requests now go to a server that has only the files in tmp.
        ValretixAdsConfig.SERVER_URL = empty.baseUrl();
        int from = empty.received().size();
        Events slow = new Events();
        strategy = new SplashMediationStrategy(activity, container, "k", "splash_t", slow);
        strategy.parseData(HttpHelper.parseMediationConfig(config("splash_t", OTHER_THEN_ADX)));
        strategy.chosePlatformAndShow(null);
        // The DSP request reaches the server, but it gets no splash answer.
        assertTrue(reported(empty, from, "REQUEST GET /dsp?adType=4"));
        // 3 s of looper time lets the preload timeout fire.
        idle(3);
        assertEquals(List.of("failure splash_t preload time out"), slow.lines);
        assertEquals(0, container.getChildCount());
        empty.stop();
    }
}
