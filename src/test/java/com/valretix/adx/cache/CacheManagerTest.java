/*
 * Exercises CacheManager.startDownload for video, interstitial and native ads. The ads come either
 * from the DSP answer served by the AdServerStub or from hand-written JSON. dspAd runs
 * AdConfigAnalysis.syncDspConfig and takes the first AdInfo of the resulting processor. download
 * turns the listener callbacks into a single "completed" or "failed" string. assertCached checks
 * each cached file against the served sample by length. Each test restarts the SDK in setUp, but
 * the cache directories and the CacheManager singleton carry over from one call to the next.
 */
package com.valretix.adx.cache;

import static com.valretix.ValretixAdsConfig.AD_HTML_ROOT_PATH;
import static com.valretix.ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH;
import static com.valretix.ValretixAdsConfig.AD_NATIVE_ROOT_PATH;
import static com.valretix.ValretixAdsConfig.AD_VIDEO_ROOT_PATH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valretix.TestSupport;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.parser.AdData.AdInfo;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.ConfigProcessor;
import com.valretix.stub.AdServerStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The DSP creative cache, fed by the DSP answers of the ad-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    /**
     * Set anew for each test by setUp; used to build URLs that point at this server.
     */
    private AdServerStub mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startSdk();
    }

    @Test
    public void cachesEachAdTypeUnderItsRoot() throws Exception {
        CacheManager cache = CacheManager.getInstance();
        // Cleaning twice in a row must still leave the root directories in place, which the next
        // line checks for video and HTML.
        cache.cleanCache();
        cache.cleanCache();
        assertTrue(new File(AD_VIDEO_ROOT_PATH).isDirectory() && new File(AD_HTML_ROOT_PATH).isDirectory());

        AdInfo video = dspAd(1, "dsp_video_1");
        // One video ad fills two roots: the video file goes under the video root and the end card
        // under the HTML root.
        assertEquals("completed", download(video));
        assertCached(AD_VIDEO_ROOT_PATH, "video.mp4");
        assertCached(AD_HTML_ROOT_PATH, "endcard.zip");
        // The cache keeps the very AdInfo instance that was downloaded, not a copy.
        assertSame(video, cache.getVideoAdInfoCache());

        AdInfo interstitial = dspAd(2, "dsp_interstitial_1");
        // Adds a border image URL to the ad's extra info, so the border is fetched together with
        // the icon.
        interstitial.getExtraInfo().decode(new JSONObject().put("border", mServer.baseUrl() + "files/landscape.png"));
        assertEquals("completed", download(interstitial));
        // The icon and border are fetched alongside, without a listener.
        assertTrue(TestSupport.waitFor(() -> new File(AD_INTERSTITIAL_ROOT_PATH + "icon.png").exists()
                && new File(AD_INTERSTITIAL_ROOT_PATH + "landscape.png").exists()));
        assertCached(AD_INTERSTITIAL_ROOT_PATH, "interstitial.png", "icon.png", "landscape.png");
        // Now cached, the 360x640 image passes the portrait check.
        assertEquals("completed", download(interstitial));
        assertSame(interstitial, cache.getInterstitialAdInfoCache());

        // The native ad is synced under native_j7, yet it is found below under native_1, the block
        // id carried by the ad itself.
        AdInfo nativeAd = dspAd(5, "native_j7");
        assertEquals("completed", download(nativeAd));
        assertCached(AD_NATIVE_ROOT_PATH, "landscape.png", "icon.png");
        assertSame(nativeAd, cache.getNativeAdInfoCache().get("native_1"));
    }

    @Test
    public void refusesAnImageOfTheWrongShape() throws Exception {
        AdInfo ad = dspAd(2, "dsp_interstitial_1");
        File image = new File(AD_INTERSTITIAL_ROOT_PATH + "interstitial.png");
        // Landscape wants width / height of 1.5 or more: 360x640 is refused, fresh and cached.
        RuntimeEnvironment.setQualifiers("+land");
        // Fails on the shape check: the image was downloaded, but its ratio does not suit the
        // orientation.
        assertEquals("failed", download(ad));
        // The refused image stays on disk, so the next call meets it already cached.
        assertCached(AD_INTERSTITIAL_ROOT_PATH, "interstitial.png");
        assertEquals("failed", download(ad));
        // Portrait wants 1.5 or less: 320x180 is refused.
        Files.copy(new File("stubs/data/files/landscape.png").toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        RuntimeEnvironment.setQualifiers("+port");
        assertEquals("failed", download(ad));
    }

    @Test
    public void failsAnAdMissingItsUrls() throws Exception {
        String video = mServer.baseUrl() + "files/video.mp4";
        // org.json accepts the single-quoted strings; an empty htmlUrl alone is enough to fail a
        // video ad that has a valid video URL.
        AdInfo noHtml = ad("{'pAdType':1,'extraInfo':{'videoUrl':'" + video + "','htmlUrl':''}}");
        assertEquals("failed", download(noHtml));
        assertEquals("failed", download(ad("{'pAdType':2,'extraInfo':{'imgUrls':[]}}")));
        assertEquals("failed", download(ad("{'pAdType':5,'pBlockId':'native_no_url','extraInfo':{'imgUrls':[]}}")));
        // The failed video ad left no video file behind.
        assertFalse(new File(AD_VIDEO_ROOT_PATH + "video.mp4").exists());

        // Told as well while another video waits behind it in the queue.
        AdInfo queued = dspAd(1, "dsp_video_1");
        List<String> answers = new ArrayList<>();
        // The failing ad is queued first with its own listener, and the valid video is queued
        // behind it. The failure must reach that first listener exactly once.
        CacheManager.getInstance().startDownload(RuntimeEnvironment.getApplication(), noHtml, listener(answers));
        assertEquals("completed", download(queued));
        assertEquals(List.of("failed"), answers);
    }

    /**
     * The first ad of the stand-in's DSP answer of this type, as AdConfigAnalysis holds it.
     */
    private static AdInfo dspAd(int adType, String blockId) throws Exception {
        // Waits for the sync listener, then takes the processor: native processors are keyed by
        // block id, the other types by ad type.
        AdConfigAnalysis analysis = AdConfigAnalysis.getInstance();
        List<String> done = new ArrayList<>();
        analysis.syncDspConfig(RuntimeEnvironment.getApplication(), "demo_app_key", adType,
                new String[]{blockId}, "", done::add);
        assertTrue(TestSupport.waitFor(() -> !done.isEmpty()));
        ConfigProcessor processor = adType == 5 ? analysis.getConfigProcessor(blockId) : analysis.getConfigProcessor(adType);
        return processor.getAdData().getAdInfos().get(0);
    }

    /**
     * Builds the AdInfo straight from JSON, without any server round trip.
     */
    private static AdInfo ad(String json) throws Exception {
        AdInfo info = new AdInfo();
        info.decode(new JSONObject(json));
        return info;
    }

    /**
     * Starts the download and gives the listener's first answer, "completed" or "failed".
     */
    private static String download(AdInfo ad) throws InterruptedException {
        List<String> answers = new ArrayList<>();
        CacheManager.getInstance().startDownload(RuntimeEnvironment.getApplication(), ad, listener(answers));
        // If no answer arrives in time, returns "no answer" so that the assertEquals calls fail
        // with a readable value.
        return TestSupport.waitFor(() -> !answers.isEmpty()) ? answers.get(0) : "no answer";
    }

    /** A listener noting each answer, "completed" or "failed". */
    private static DownloadListener listener(List<String> answers) {
        // Records only the two final outcomes; the start and progress callbacks are ignored.
        return new DownloadListener() {
            @Override
            public void onDownloadStarted() {
            }

            @Override
            public void onDownloadProcess(double percent, long total) {
            }

            @Override
            public void onDownloadFailed(String cause) {
                answers.add("failed");
            }

            @Override
            public void onDownloadCompleted() {
                answers.add("completed");
            }
        };
    }

    private static void assertCached(String root, String... names) {
        for (String name : names) {
            // Compares file lengths only, with the file name as the message; a truncated or
            // partial download shows up as a length mismatch.
            assertEquals(name, new File("stubs/data/files/" + name).length(), new File(root + name).length());
        }
    }
}
