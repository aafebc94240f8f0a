/*
 * Checks how NativeConfigManager chooses a platform once a native config names only Adx. sync
 * writes the given config, the DSP answer and two images into a temporary folder. It serves them
 * from a new AdServerStub, points SERVER_URL at that server and runs an aggregation sync for one
 * block. The tests ask for the not-ready lists, which sets the Adx platforms loading. They then
 * wait until NativeFactory's platform reports status 2 and go through the gates: cache ready,
 * block rate, show limit, priority choice and weighted choice. ShowLimitHelper counts persist,
 * which is one reason each test uses block ids of its own.
 */
package com.valretix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valretix.TestSupport;
import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.parser.ThirdPartyBlockInfo.PrioritBlockConfig;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.factory.NativeFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.platform.nativead.BaseNativePlatform;
import com.valretix.stub.AdServerStub;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Native platform choice, from a native config naming the own DSP ("Adx") to a chosen platform.
 * Each test has its own block ids, as the config processors and platforms outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeConfigManagerTest {
    /**
     * Per-block template with a single priority config and a single normal config, both naming Adx
     * at rate 1.0; %s is the block id, and the quotes are swapped in sync.
     */
    private static final String BLOCK = "{'blockId':'%s','prioritConfig':[{'thirdPartyName':'Adx','index':1}],"
            + "'configs':[{'thirdPartyName':'Adx','rate':1.0}]}";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    /**
     * Each test serves its own folder from a new server, and tearDown stops it.
     */
    private AdServerStub mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void choosesAdxOnceItsAdIsCached() throws Exception {
        // Two blocks with showLimit 0 and rate 1.0, each built from the BLOCK template.
        NativeConfigManager manager = sync("{'appBlockIdList':[{'ourBlockId':'choice_a','showLimit':'0','rate':1.0},"
                + "{'ourBlockId':'choice_b','showLimit':'0','rate':1.0}],'thirdPartyAppInfo':[{'thirdPartyName':'Adx'}],"
                + "'thirdBlockList':[" + String.format(BLOCK, "choice_a") + "," + String.format(BLOCK, "choice_b") + "]}", "choice_a");

        // Each block listed once, its platform created and loading.
        TreeSet<String> ids = new TreeSet<>();
        // ids.add returns false on a duplicate, so a block listed twice fails here; each block
        // must also list exactly one platform.
        for (PrioritPlatformBean bean : manager.getNotReadyPriorit()) {
            assertTrue(ids.add(bean.getOurBlockId()));
            assertEquals(1, bean.getList().size());
        }
        assertEquals("[choice_a, choice_b]", ids.toString());
        assertEquals(2, manager.getNotReadyNormal().size());
        // Not ready before the Adx platform has finished loading.
        assertFalse(manager.getCacheReady("choice_a"));
        // The miss is reported on the native channel (ad type 5).
        assertTrue(TestSupport.waitFor(() -> new ArrayList<>(mServer.received()).stream()
                .anyMatch(l -> l.contains("{\"blockId\":\"choice_a\",\"eventType\":\"1702\",\"adType\":5,"))));

        BaseNativePlatform a = NativeFactory.getPlatform("choice_a", "Adx");
        BaseNativePlatform b = NativeFactory.getPlatform("choice_b", "Adx");
        // Waits until both Adx platforms report status code 2, and the native image has been
        // cached by then.
        assertTrue(TestSupport.waitFor(() -> a.getStatusCode("") == 2 && b.getStatusCode("") == 2));
        assertTrue(new File(ValretixAdsConfig.AD_NATIVE_ROOT_PATH + "landscape.png").exists());
        // Once the platforms are loaded, both not-ready lists come back empty.
        assertTrue(manager.getNotReadyPriorit().isEmpty());
        assertTrue(manager.getNotReadyNormal().isEmpty());

        assertTrue(manager.getCacheReady("choice_a"));
        assertTrue(manager.judgeBlockIsAllow("choice_a"));
        // impressionLimit returns true while the block may still be shown.
        assertTrue(manager.impressionLimit("choice_a"));
        List<PrioritBlockConfig> priorit = manager.getThirdPartyBlockInfos().get("choice_a").getPrioritConfig();
        assertEquals("Adx", manager.chosePrioritBlockConfig("choice_a", priorit).getThirdPartyName());
        // Ready platforms come back as a JSON object mapping each platform name to "true".
        assertEquals("{\"Adx\":\"true\"}", manager.getReadyPlatforms());
        assertEquals("Adx", manager.choseLuckyPlatform("choice_a").getThirdPartyName());
    }

    @Test
    public void appliesShowLimitsRateAndPriorityIndex() throws Exception {
        // r_lim allows one show, and r_zero has rate 0. The priority configs list index 2 before
        // index 1, so the choice must follow the index rather than the list order.
        NativeConfigManager manager = sync("{'appBlockIdList':[{'ourBlockId':'r_lim','showLimit':'1','rate':1.0},"
                + "{'ourBlockId':'r_zero','showLimit':'0','rate':0.0}],'thirdPartyAppInfo':[{'thirdPartyName':'Adx'}],"
                + "'thirdBlockList':[{'blockId':'r_lim','prioritConfig':["
                + "{'thirdPartyName':'Adx','thirdPartyBlockId':'late','index':2,'showNumber':1},"
                + "{'thirdPartyName':'Adx','thirdPartyBlockId':'early','index':1,'showNumber':1}],"
                + "'configs':[{'thirdPartyName':'Adx','rate':1.0}]}]}", "r_lim");
        // Called only to start the platforms loading; the result is not needed.
        manager.getNotReadyPriorit();
        BaseNativePlatform adx = NativeFactory.getPlatform("r_lim", "Adx");
        assertTrue(TestSupport.waitFor(() -> adx.getStatusCode("") == 2));

        // A block rate of 0 never lets the block show.
        assertFalse(manager.judgeBlockIsAllow("r_zero"));

        // A block at its show limit is stopped.
        assertTrue(manager.impressionLimit("r_lim"));
        // One recorded show brings r_lim to its limit of 1, so impressionLimit turns false.
        ShowLimitHelper.updateShowLimit("r_lim");
        assertFalse(manager.impressionLimit("r_lim"));

        // The ready priority config of lowest index comes first; once the priority configs have
        // reached their show number, the weighted pick over the normal configs answers.
        List<PrioritBlockConfig> priorit = manager.getThirdPartyBlockInfos().get("r_lim").getPrioritConfig();
        assertEquals("early", manager.chosePrioritBlockConfig("r_lim", priorit).getThirdPartyBlockId());
        // Both priority configs have showNumber 1, and a single show recorded under
        // nativeAdxpriorit leaves neither choosable, so null follows.
        ShowLimitHelper.updateShowLimit("nativeAdxpriorit");
        assertNull(manager.chosePrioritBlockConfig("r_lim", priorit));
        assertTrue(manager.getCacheReady("r_lim"));
        assertEquals("Adx", manager.choseLuckyPlatform("r_lim").getThirdPartyName());
    }

    /**
     * Serves this native config (single quotes for double) with the sample DSP answer and images
     * from an own ad-server stand-in, syncs it for the block and gives the block's manager.
     */
    private NativeConfigManager sync(String config, String blockId) throws Exception {
        // Starts the SDK first; the SERVER_URL set afterwards then replaces the default server for
        // the sync.
        TestSupport.startSdk();
        File dir = mFolder.getRoot();
        new File(dir, "files").mkdir();
        // The file is served as written, so single quotes become double quotes to make valid JSON.
        Files.write(new File(dir, "config_5.json").toPath(), config.replace('\'', '"').getBytes("UTF-8"));
        // Copies the sample DSP answer and both images, so the Adx platform can load and cache its
        // ad from this server.
        for (String name : new String[]{"dsp_5.json", "files/landscape.png", "files/icon.png"}) {
            Files.copy(new File("stubs/data/" + name).toPath(), new File(dir, name).toPath());
        }
        mServer = new AdServerStub(dir.getPath()).start();
        ValretixAdsConfig.SERVER_URL = mServer.baseUrl();
        List<String> done = new ArrayList<>();
        AdConfigAnalysis.getInstance().syncConfig(RuntimeEnvironment.getApplication(), "demo_app_key", 5,
                new String[]{blockId}, "", "", done::add);
        assertTrue(TestSupport.waitFor(() -> !done.isEmpty()));
        // The processor for a native block id is a NativeConfigManager.
        return (NativeConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(blockId);
    }
}
