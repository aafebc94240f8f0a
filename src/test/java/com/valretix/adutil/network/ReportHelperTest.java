/*
 * Drives every ReportHelper entry point once against the AdServerStub that TestSupport.startSdk
 * returns, then reads that server's log of received requests. Five reports go out as POSTs with
 * JSON bodies, and one goes out as a plain GET to a full DSP URL. For each block id, the test
 * waits until its line shows up in the log. It then parses the body and checks the fields set by
 * the Builder, the ad type, the SSP type and the values taken from ClientProperties.
 */
package com.valretix.adutil.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valretix.TestSupport;
import com.valretix.properties.ClientProperties;
import com.valretix.stub.AdServerStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Reports reach the ad-server stand-in with the Builder's fields and the session's values.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportHelperTest {

    /**
     * Gives every report the same event type, DSP id and version, so only the block id tells one
     * log line from another.
     */
    private static ReportHelper.Builder builder(String blockId) {
        return new ReportHelper.Builder().setEventType("05").setBlockId(blockId).setDspId("AdMob").setDspVersion("1.2");
    }

    @Test
    public void everyReportCarriesBuilderFieldsAndSession() throws Exception {
        AdServerStub server = TestSupport.startSdk();
        ReportHelper helper = ReportHelper.getInstance();
        helper.postReport(builder("rh_post").setSspType(1).setAdType(3));
        helper.reportVideo(builder("rh_1"));
        helper.reportInterstitial(builder("rh_2"));
        helper.reportSplash(builder("rh_4"));
        helper.reportNative(builder("rh_5"));
        // reportToDsp takes a complete URL rather than a Builder, and is expected to arrive as a
        // GET carrying that path and query.
        helper.reportToDsp(server.baseUrl() + "report/track?e=show&b=rh_dsp");
        String[] blocks = {"rh_post", "rh_1", "rh_2", "rh_4", "rh_5"};
        // Runs parallel to blocks: the first report sets adType 3 itself, and the typed methods
        // are expected to fill in video 1, interstitial 2, splash 4 and native 5.
        int[] adTypes = {3, 1, 2, 4, 5};
        for (int i = 0; i < blocks.length; i++) {
            String key = "\"blockId\":\"" + blocks[i] + "\"";
            // Waits instead of reading at once, because the report may reach the server only after
            // the call has returned.
            assertTrue(key, TestSupport.waitFor(() -> server.received().toString().contains(key)));
            // Streams over a copy of the log taken now, so lines the server appends meanwhile do
            // not disturb the search.
            String line = new ArrayList<>(server.received()).stream().filter(l -> l.contains(key)).findFirst().get();
            assertTrue(line, line.startsWith("REPORT POST /report {"));
            // The JSON body starts at the first '{', just after the "REPORT POST /report " prefix.
            JSONObject json = new JSONObject(line.substring(line.indexOf('{')));
            assertEquals("05", json.getString("eventType"));
            assertEquals("AdMob", json.getString("dspId"));
            assertEquals("1.2", json.getString("dspVersion"));
            // postReport keeps the sspType 1 it was given, while each typed method is expected to
            // send 2.
            assertEquals(i == 0 ? 1 : 2, json.getInt("sspType"));
            assertEquals(adTypes[i], json.getInt("adType"));
            assertEquals("demo_app_key", json.getString("appKey"));
            // These are compared with ClientProperties at check time, so the session must not
            // change between sending and asserting.
            assertEquals(ClientProperties.getSessionId(), json.getString("sessionId"));
            assertEquals(ClientProperties.getLandingTime(), json.getLong("landingTime"));
        }
        assertTrue(TestSupport.waitFor(() -> server.received().contains("REPORT GET /report/track?e=show&b=rh_dsp")));
    }
}
