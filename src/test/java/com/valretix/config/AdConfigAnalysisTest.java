/*
 * Runs AdConfigAnalysis.syncConfig (aggregation) and syncDspConfig (DSP) against the AdServerStub
 * and checks the ConfigProcessor each one fills. It also checks the answer each sync stores
 * through PrefUtil. The sync helper waits for the block id to be passed to the listener, then
 * looks up the processor: by block id for native, by ad type otherwise. Further tests point
 * ValretixAdsConfig.SERVER_URL at a closed port or at extra AdServerStub instances serving
 * temporary files. They check the fallback on cached answers, the refusal to send with an empty
 * app key, and merging when an answer is incomplete. The AdConfigAnalysis singleton and its
 * processors carry over between calls, which several tests rely on.
 */
package com.valretix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valretix.TestSupport;
import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.properties.ClientProperties;
import com.valretix.stub.AdServerStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Aggregation and DSP config sync against the ad-server stand-in, and the rules under them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigAnalysisTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A CopyOnWriteArrayList lets the listener append from whatever thread delivers the notice
     * while the test reads size and elements.
     */
    private final List<String> finished = new CopyOnWriteArrayList<>();
    private final AdConfigAnalysis analysis = AdConfigAnalysis.getInstance();
    private AdServerStub server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSdk();
        ctx = RuntimeEnvironment.getApplication();
    }

    /** Syncs (aggregation, or DSP when dsp) and waits until the listener is told; returns the processor. */
    private ConfigProcessor sync(boolean dsp, int type, String block) throws Exception {
        // Recording the count first makes the wait apply to this call's notice, and
        // finished.get(n) must then be this block.
        int n = finished.size();
        String[] ids = {block};
        if (dsp) {
            // The DSP sync takes no platform list, whereas the aggregation sync below passes
            // "AdMob,Vungle".
            analysis.syncDspConfig(ctx, "demo_app_key", type, ids, "channel", finished::add);
        } else {
            analysis.syncConfig(ctx, "demo_app_key", type, ids, "channel", "AdMob,Vungle", finished::add);
        }
        assertTrue("listener told for " + block, TestSupport.waitFor(() -> finished.size() > n));
        assertEquals(block, finished.get(n));
        return type == 5 ? analysis.getConfigProcessor(block) : analysis.getConfigProcessor(type);
    }

    @Test
    public void syncConfigFillsProcessorAndCachesAnswer() throws Exception {
        // Each case is ad type, block id and the PrefUtil key of the stored answer. The native key
        // is "native_data" followed by the block id, and type 4 stores nothing that is checked,
        // hence null.
        String[][] cases = {{"1", "video_1", "video_data"}, {"2", "video_1", "interstitial_data"},
                {"4", "video_1", null}, {"5", "sync_native", "native_datasync_native"}};
        for (String[] c : cases) {
            int type = Integer.parseInt(c[0]);
            // Native processors are per block, so there is no earlier processor by type to compare
            // with.
            ConfigProcessor old = type == 5 ? null : analysis.getConfigProcessor(type);
            GlobalConfig before = old == null ? null : old.getGlobalConfig();
            ConfigProcessor p = sync(false, type, c[1]);
            // Each successful sync installs a new GlobalConfig object.
            assertNotSame(before, p.getGlobalConfig());
            assertTrue(p.getThirdPartyBlockInfos().containsKey("video_1"));
            assertEquals(1.0, p.getAppBlockInfo().get("video_1").getRate(), 0);
            assertEquals("admob_app", p.getThirdPartyAppInfo().get("AdMob").getThirdPartyAppkey());
            // The served reportUrl points at this server's /report, both in the processor and in
            // the stored answer.
            assertEquals(server.baseUrl() + "report", p.getServerInfo().encode(null).getString("reportUrl"));
            if (c[2] != null) {
                assertEquals(server.baseUrl() + "report",
                        new JSONObject(PrefUtil.getString(c[2])).getJSONObject("serverInfo").getString("reportUrl"));
            }
        }
    }

    @Test
    public void syncDspConfigSetsAdDataWithMacrosReplaced() throws Exception {
        // The DSP native answer is stored under "dsp_native_data" followed by the block id, for
        // example "dsp_native_datanative_1".
        String[][] cases = {{"1", "dsp_video_1", "dsp_video_data"}, {"2", "dsp_interstitial_1", "dsp_interstitial_data"},
                {"4", "dsp_splash_1", null}, {"5", "native_1", "dsp_native_datanative_1"}};
        for (String[] c : cases) {
            int type = Integer.parseInt(c[0]);
            AdData.AdInfo info = sync(true, type, c[1]).getAdData().getAdInfos().get(0);
            assertEquals(c[1], info.getpBlockId());
            assertEquals(type, info.getpAdType());
            // Macros are filled in, so a show URL reads base +
            // "report/track?e=show&b=dsp_video_1&ts=" + time + "&os=android&id=" + device id.
            String show = info.getEventTraking().getReportDataShowUrls().get(0);
            assertTrue(show, show.startsWith(server.baseUrl() + "report/track?e=show&b=" + c[1] + "&ts="));
            assertTrue(show, show.endsWith("&os=android&id=" + ContextUtil.getDeviceId(ctx)));
            assertFalse(show, show.contains("__TS__"));
            if (c[2] != null) {
                // The stored copy must equal the file's AdData with only {BASE} filled in. Both
                // sides are reparsed, so key order and spacing do not matter.
                String raw = new String(Files.readAllBytes(new File("stubs/data/dsp_" + type + ".json").toPath()));
                assertEquals(new JSONObject(raw.replace("{BASE}", server.baseUrl())).getJSONObject("AdData").toString(),
                        new JSONObject(PrefUtil.getString(c[2])).toString());
            }
        }
    }

    @Test
    public void failedRequestFallsBackOnCache() throws Exception {
        // Primes the cache for an aggregation answer, a native block and a DSP answer before the
        // server is cut off.
        ConfigProcessor video = sync(false, 1, "video_1");
        ConfigProcessor nat = sync(false, 5, "sync_cached");
        AdData adData = sync(true, 1, "dsp_video_1").getAdData();
        GlobalConfig global = video.getGlobalConfig();
        // Binding to port 0 picks a free port, and the socket is closed when the try block ends,
        // so nothing listens at the URL.
        try (ServerSocket socket = new ServerSocket(0)) {
            ValretixAdsConfig.SERVER_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        // Server down: each listener is told only through the cache, and the processor refilled from it.
        assertNotSame(global, sync(false, 1, "video_1").getGlobalConfig());
        // For native, the existing processor is kept as the same object, while for video a fresh
        // GlobalConfig is built from the cache.
        assertSame(nat, sync(false, 5, "sync_cached"));
        AdData fromCache = sync(true, 1, "dsp_video_1").getAdData();
        assertNotSame(adData, fromCache);
        assertEquals("dsp_video_1", fromCache.getAdInfos().get(0).getpBlockId());
        // An answer without AdData counts as failed too (code 101).
        File dir = tmp.newFolder();
        // This server answers the DSP request with "{}", which has no AdData.
        Files.write(new File(dir, "dsp_1.json").toPath(), "{}".getBytes());
        AdServerStub empty = new AdServerStub(dir.getPath()).start();
        try {
            ValretixAdsConfig.SERVER_URL = empty.baseUrl();
            // The failure path rebuilds from the cache once more, so a new AdData object appears.
            assertNotSame(fromCache, sync(true, 1, "dsp_video_1").getAdData());
        } finally {
            empty.stop();
        }
    }

    @Test
    public void emptyAppKeySendsNothing() throws Exception {
        // With an empty app key, neither sync sends a request or notifies the listener, and
        // postReport sends nothing.
        analysis.syncConfig(ctx, "", 5, new String[]{"sync_nokey"}, "channel", "", finished::add);
        analysis.syncDspConfig(ctx, "", 5, new String[]{"sync_nokey"}, "channel", finished::add);
        ClientProperties.setAppKey("");
        ReportHelper.getInstance().postReport(new ReportHelper.Builder().setBlockId("sync_nokey"));
        ClientProperties.setAppKey("demo_app_key");
        // Serves as a marker: the checks for sync_nokey run only after a request naming sync_key
        // has reached the server.
        sync(true, 5, "sync_key");
        assertFalse(finished.contains("sync_nokey"));
        assertTrue(TestSupport.waitFor(() -> server.received().toString().contains("\"blockId\":\"sync_key\"")));
        assertFalse(server.received().toString().contains("sync_nokey"));
    }

    @Test
    public void partialAnswerKeepsEarlierValues() throws Exception {
        ConfigProcessor p = sync(false, 1, "video_1");
        GlobalConfig global = p.getGlobalConfig();
        File dir = tmp.newFolder();
        Files.write(new File(dir, "config.json").toPath(),
                "{\"appBlockIdList\":[],\"serverInfo\":{\"reportUrl\":\"partial\"}}".getBytes());
        AdServerStub partial = new AdServerStub(dir.getPath()).start();
        try {
            ValretixAdsConfig.SERVER_URL = partial.baseUrl();
            // A partial answer updates the existing processor in place rather than replacing it.
            assertSame(p, sync(false, 1, "video_1"));
        } finally {
            partial.stop();
        }
        // Parts missing from the answer keep their earlier objects and entries, and only
        // serverInfo takes the new reportUrl.
        assertSame(global, p.getGlobalConfig());
        assertTrue(p.getAppBlockInfo().containsKey("video_1"));
        assertTrue(p.getThirdPartyAppInfo().containsKey("AdMob"));
        assertTrue(p.getThirdPartyBlockInfos().containsKey("video_1"));
        assertEquals("partial", p.getServerInfo().encode(null).getString("reportUrl"));
    }
}
