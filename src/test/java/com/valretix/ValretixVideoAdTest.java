/*
 * Runs ValretixVideoAd end to end against AdServerStub. Tests use either the sample data or a
 * config the test writes to a temporary folder and serves from a second server. Every callback
 * becomes one string in a shared list, so tests can assert both order and content. Reports and
 * config requests are checked as lines the servers received, counted only from this test's start.
 * waitFor drives the main looper until the asynchronous loading and playback have finished.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.valretix.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valretix.adutil.parser.ShowLimit;
import com.valretix.factory.VideoFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.stub.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Rewarded video through ValretixVideoAd, and the acceptance log. A platform keeps the listener
 * of its first preloader, so the Config (any of its own would do) gives this class its own sandbox:
 * own VideoFactory and stand-ins. Each test has its own blocks and platforms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valretix.example")
public class ValretixVideoAdTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A copy-on-write list, so a waitFor condition can stream it while callbacks add to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private AdServerStub sample;
    /**
     * How many lines the sample server had already received when this test began, so count skips
     * traffic from earlier tests.
     */
    private int sampleFrom;
    /**
     * Set only by serve; it stays null in tests that use the sample data.
     */
    private AdServerStub server;
    private Activity activity;

    /**
     * Each callback becomes one string, e.g. onAdsDismissed for video_1 with state COMPLETED gives
     * "dismissed video_1 COMPLETED".
     */
    private final IValretixAdsListener listener = new IValretixAdsListener() {
        public void onAdsReady(String id) { events.add("ready " + id); }
        public void onAdsPresent(String id) { events.add("present " + id); }
        public void onAdsClick(String id) { events.add("click " + id); }
        public void onAdsDismissed(String id, ValretixAds.FinishState s) { events.add("dismissed " + id + " " + s); }
        public void onAdsFailure(String id, ValretixAdsError e, String m) { events.add("failure " + id + " " + m); }
    };

    @Before
    public void setUp() throws Exception {
        sample = TestSupport.startSdk();
        sampleFrom = sample.received().size();
        activity = TestSupport.activity();
    }

    @After
    public void tearDown() {
        // DEV_MODE is static, so it is cleared for later tests. The sample server stays up for the
        // whole run, and startSdk points the SDK back at it.
        ValretixAdsConfig.DEV_MODE = false;
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void playsRewardedVideoFromTheServerConfig() throws Exception {
        ValretixVideoAd ad = new ValretixVideoAd(activity, listener);
        // The priority config (Yumi) is preloaded first; once it is ready the normal ones follow.
        assertTrue(waitFor(() -> ad.isReady("video_1")));
        // Both the ready state and an onAdsReady callback must be seen before the ad is shown.
        assertTrue(waitFor(() -> events.stream().anyMatch(e -> e.startsWith("ready"))));

        ad.show(activity, "video_1");
        assertTrue(waitFor(() -> events.contains("dismissed video_1 COMPLETED")));
        // played drops the ready callbacks, so exactly one present and one dismissed entry must
        // follow a single show.
        assertEquals(Arrays.asList("present video_1", "dismissed video_1 COMPLETED"), played());
        // One show counts one impression both for the block and for the priority platform's key.
        assertEquals(1, shows("video_1"));
        assertEquals(1, shows("videoYumipriorit"));
        // The start of the video synced the config again.
        assertTrue(waitFor(() -> count("\"eventType\":\"02\"") == 2));

        // Paused, the Vungle SDK refuses to play; reconnecting preloads it again, resumed it plays.
        BaseVideoPlatform vungle = VideoFactory.getInstance().getPlatform("Vungle");
        // From here the adapter is shown directly, bypassing the block's gates, so only the
        // adapter's own state decides the outcome.
        assertTrue(waitFor(() -> vungle.getStatusCode() == 2));
        ValretixVideoAd.onPause();
        vungle.show(activity, "", "video_1");
        assertTrue(waitFor(() -> events.contains("dismissed video_1 ERROR")));
        ValretixVideoAd.onResume();
        ad.onMessageReceived("android.net.conn.CONNECTIVITY_CHANGE");
        assertEquals(2, vungle.getStatusCode()); // at once, from the stored config
        vungle.show(activity, "", "video_1");
        // Five entries: two from the first show, the paused ERROR, then present and the COMPLETED
        // dismissal.
        assertTrue(waitFor(() -> played().size() == 5));
        assertEquals("dismissed video_1 COMPLETED", played().get(4));
        // Reloaded after the show; destroyed, the SDK drops the ad (this sandbox is this class's own).
        assertTrue(waitFor(() -> vungle.getStatusCode() == 2));
        ValretixVideoAd.onDestroy();
        vungle.show(activity, "", "video_1");
        // No waitFor here: the refusal must reach the listener synchronously inside show.
        assertEquals("dismissed video_1 ERROR", played().get(5));
    }

    @Test
    public void refusesAtEachGateAndOverTheShowLimit() throws Exception {
        // Three blocks, each meant to fail one gate: g_rate has rate 0, g_cache's only config
        // names the platform Nobody, and g_limit has a show limit of 1 with a single priority
        // platform.
        serve("{'ourBlockId':'g_rate','rate':0},{'ourBlockId':'g_cache'},{'ourBlockId':'g_limit','showLimit':'1'}",
                apps("LenovoAd"),
                "{'blockId':'g_cache','configs':[{'thirdPartyName':'Nobody'}]},"
                        + "{'blockId':'g_limit','prioritConfig':[{'thirdPartyName':'LenovoAd','thirdPartyBlockId':'b'}]}");
        ValretixVideoAd ad = new ValretixVideoAd(activity, listener);
        // Waits for the sync report first, so each refusal comes from the config and not from the
        // config being absent.
        assertTrue(synced());

        // An empty block id is refused as well.
        assertFalse(ad.isReady(""));
        assertFalse(ad.isReady("g_rate"));
        assertFalse(ad.isReady("g_cache"));
        net(false);
        // With no network even a loadable block is not ready; once reconnected, it loads and
        // becomes ready.
        assertFalse(ad.isReady("g_limit"));
        net(true);
        assertTrue(waitFor(() -> ad.isReady("g_limit")));

        // Refused for no network: dismissed as ERROR, then failed.
        net(false);
        ad.show(activity, "g_limit");
        net(true);
        ad.show(activity, "g_limit");
        assertTrue(waitFor(() -> events.contains("dismissed g_limit COMPLETED")));
        // The block's one show is used up since isReady: SKIPPED, then the failure.
        ad.show(activity, "g_limit");
        assertEquals(Arrays.asList("dismissed g_limit ERROR", "failure g_limit network error",
                "present g_limit", "dismissed g_limit COMPLETED",
                "dismissed g_limit SKIPPED", "failure g_limit show limit over"), played());
        // Once its one show is spent, the block stays not ready.
        assertFalse(ad.isReady("g_limit"));

        // Each entry is block/eventType turned into JSON text. For example, "g_rate/1705" becomes
        // g_rate","eventType":"1705, and the first entry matches a report whose blockId is empty.
        for (String r : new String[]{"\"blockId\":\"/1701", "g_rate/1705", "g_cache/1702", "g_limit/1703", "g_limit/1704"}) {
            String report = r.replace("/", "\",\"eventType\":\"");
            // The report text is the assertion message, so a failure names the report that never
            // arrived.
            assertTrue(report, waitFor(() -> count(report) > 0));
        }
    }

    @Test
    public void showsPriorityFirstThenPicksNormalByRate() throws Exception {
        // Kingsoft is the priority platform with showNumber 1. Of the three normal configs, only
        // Aliyun has a rate.
        serve("{'ourBlockId':'pick'}", apps("Kingsoft", "Adcolony", "Aliyun", "Chartboost"),
                "{'blockId':'pick','prioritConfig':[{'thirdPartyName':'Kingsoft','thirdPartyBlockId':'b','showNumber':1}],"
                        + "'configs':[{'thirdPartyName':'Adcolony','thirdBlockId':'b'},"
                        + "{'thirdPartyName':'Aliyun','thirdBlockId':'b','rate':1},{'thirdPartyName':'Chartboost','thirdBlockId':'b'}]}");
        ValretixVideoAd ad = new ValretixVideoAd(activity, listener);
        // Every platform ready: the priority one plays first, up to its show number; then the
        // normal pick, always the one config with a rate.
        assertTrue(waitFor(() -> ad.isReady("pick") && ready("Adcolony", "Aliyun", "Chartboost")));
        // Four shows: one from the priority platform and three normal picks.
        for (int i = 1; i <= 4; i++) {
            ad.show(activity, "pick");
            int shown = i;
            // Each show adds a present entry and a dismissed entry, so after show i there are 2*i
            // played entries.
            assertTrue(waitFor(() -> played().size() == 2 * shown));
            // Before the next show, waits for the block to be ready again and for Aliyun to have
            // reloaded.
            assertTrue(waitFor(() -> ad.isReady("pick") && ready("Aliyun")));
        }
        assertEquals(1, shows("videoKingsoftpriorit"));
        assertEquals(3, shows("videoAliyun"));
        // Adcolony and Chartboost have no rate and are never picked.
        assertEquals(0, shows("videoAdcolony") + shows("videoChartboost"));
        assertEquals(4, shows("pick"));
    }

    @Test
    public void preloadsNormalConfigsOnlyAfterMoreThanThreeMisses() throws Exception {
        // The priority platform (Yezi, no app key) never loads.
        serve("{'ourBlockId':'miss'}", "{'thirdPartyName':'Yezi'}," + apps("Youlan"),
                "{'blockId':'miss','prioritConfig':[{'thirdPartyName':'Yezi'}],'configs':[{'thirdPartyName':'Youlan','thirdBlockId':'b'}]}");
        ValretixVideoAd ad = new ValretixVideoAd(activity, listener);
        assertTrue(synced());
        // Three misses, each followed by one second of looper time; during these the normal config
        // must not load.
        for (int i = 0; i < 3; i++) {
            assertFalse(ad.isReady("miss"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After exactly three misses Youlan has still not been preloaded.
        assertFalse(ready("Youlan"));
        // This fourth miss is more than three, so it starts the normal preload, and the block then
        // becomes ready.
        assertFalse(ad.isReady("miss"));
        assertTrue(waitFor(() -> ad.isReady("miss")));
    }

    @Test
    public void devModeShowsTheInterfaceLogAfterTheSync() throws Exception {
        // Set before the ad is created; tearDown clears it again.
        ValretixAdsConfig.DEV_MODE = true;
        serve("{'ourBlockId':'acc'}", apps("None"), "{'blockId':'acc','configs':[{'thirdPartyName':'Nobody'}]}");
        ValretixVideoAd ad = new ValretixVideoAd(activity, listener);
        // The result is ignored; the call is made only so that it appears in the log.
        ad.isReady("acc");
        ad.show(activity, "acc");
        // The log is expected as a view added to the activity's content, whose first child holds a
        // TextView as its own first child.
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(waitFor(() -> content.getChildCount() > 0));
        String shown = ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
        // Each expected entry must appear as " ValretixVideoAd " plus the entry and a blank line;
        // the check uses contains, so order is not tested.
        for (String line : new String[]{"初始化", "isReady: acc", "show: acc"}) {
            assertTrue(shown, shown.contains(" ValretixVideoAd " + line + "\n\n"));
        }
    }

    private static void net(boolean connected) {
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, connected);
    }

    private static String apps(String... names) {
        // Joins names into platform entries that share the app key k, e.g. apps("A","B") gives
        // {'thirdPartyName':'A','thirdPartyAppkey':'k'},{'thirdPartyName':'B','thirdPartyAppkey':'k'}.
        return "{'thirdPartyName':'" + String.join("','thirdPartyAppkey':'k'},{'thirdPartyName':'", names) + "','thirdPartyAppkey':'k'}";
    }

    /** Points the SDK at a second ad-server stand-in serving a config of these parts (' for "). */
    private void serve(String blocks, String apps, String thirdBlocks) throws Exception {
        File dir = tmp.newFolder();
        // Every served config carries supportNetworkType 1; the three arguments fill the block
        // list, the app list and the third-party block list.
        String json = "{'globalConfig':{'supportNetworkType':1},'appBlockIdList':[" + blocks
                + "],'thirdPartyAppInfo':[" + apps + "],'thirdBlockList':[" + thirdBlocks + "]}";
        // Single quotes become double quotes, so no part can contain a literal single quote.
        Files.write(new File(dir, "config.json").toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        server = new AdServerStub(dir.getPath()).start();
        // Repoints the SDK away from the sample server that startSdk chose. Each test calls serve
        // before creating its ad.
        ValretixAdsConfig.SERVER_URL = server.baseUrl();
    }

    private static boolean ready(String... platforms) {
        // A platform that VideoFactory has not created yet counts as not ready.
        return Arrays.stream(platforms).map(VideoFactory.getInstance()::getPlatform).allMatch(p -> p != null && p.getStatusCode() == 2);
    }

    private static int shows(String key) {
        ShowLimit limit = ShowLimitHelper.getShowLimit(key);
        // No ShowLimit record counts as zero impressions.
        return limit == null ? 0 : limit.getImpression();
    }

    /** The config answer was applied: the report of its end reached the stand-in. */
    private boolean synced() throws InterruptedException {
        return waitFor(() -> count("\"eventType\":\"02\"") > 0);
    }

    /** The callbacks other than onAdsReady. */
    private List<String> played() {
        return events.stream().filter(e -> !e.startsWith("ready")).collect(Collectors.toList());
    }

    /** How many lines the ad-server stand-ins received in this test hold the text. */
    private int count(String text) {
        List<String> all = new ArrayList<>(sample.received());
        // Skips the sample lines from before this test. All of the second server's lines belong to
        // this test, because serve starts that server within it.
        List<String> lines = new ArrayList<>(all.subList(sampleFrom, all.size()));
        if (server != null) {
            lines.addAll(server.received());
        }
        return (int) lines.stream().filter(line -> line.contains(text)).count();
    }
}
