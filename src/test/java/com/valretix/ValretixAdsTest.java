/*
 * Checks that ValretixAds.init with an app key fills ClientProperties: the application context,
 * the key, a landing time no earlier than the call, a session id derived from the device UUID and
 * the landing time, and the video root path.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.StringUtil;
import com.valretix.properties.ClientProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SDK start.
 */
@RunWith(RobolectricTestRunner.class)
public class ValretixAdsTest {

    @Test
    public void initFillsClientProperties() {
        // Taken before init, because the test cannot know the exact landing time, only a lower
        // bound.
        long before = System.currentTimeMillis();
        ValretixAds.init(RuntimeEnvironment.getApplication(), "app_key_1");

        assertTrue(ValretixAds.isInit());
        assertEquals(RuntimeEnvironment.getApplication(), ClientProperties.getApplicationContext());
        assertEquals("app_key_1", ClientProperties.getAppKey());
        assertTrue(ClientProperties.getLandingTime() >= before);
        // The session id hashes the device UUID with the landing time, set first (ClientProperties).
        assertEquals(StringUtil.md5(ContextUtil.getUUID(RuntimeEnvironment.getApplication()) + ClientProperties.getLandingTime()),
                ClientProperties.getSessionId());
        // Only the path's ending is checked, since the root before it depends on the environment.
        assertTrue(ValretixAdsConfig.AD_VIDEO_ROOT_PATH.endsWith("/video/"));
    }
}
