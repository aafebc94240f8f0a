/*
 * Starts an AdServerStub over stubs/data, points the SDK's server URL at it, builds
 * ExampleActivity through Robolectric and advances the main looper until the activity logs a line
 * starting with onAdsDismissed or 20 s of wall time pass. It then takes the activity down, stops
 * the server, prints the activity's log lines and asserts that the dismissal came.
 */
package com.valretix.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valretix.ValretixAdsConfig;
import com.valretix.stub.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Runs ExampleActivity under Robolectric against the ad-server stand-in on stubs/data, then prints
 * the activity's log. Not in the suite (no surefire include matches its name); run it with
 * mvn -B -q test -Dtest=ExampleLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        AdServerStub server = new AdServerStub("stubs/data").start();
        // The URL is set before the activity is built, so the activity's requests go to the stub.
        ValretixAdsConfig.SERVER_URL = server.baseUrl();
        System.out.println("ad-server stand-in on " + server.baseUrl() + " (prints each request and report)");
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        long end = System.currentTimeMillis() + 20000;
        while (!logged("onAdsDismissed") && System.currentTimeMillis() < end) {
            // idleFor moves the looper clock on by 100 ms and runs the tasks due by then. The
            // sleep gives the other threads real time to deliver their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Teardown comes before the print, so lines logged while pausing and destroying are
        // printed too.
        controller.pause().stop().destroy();
        server.stop();
        System.out.println("---- ExampleActivity log ----");
        ShadowLog.getLogsForTag(ExampleActivity.TAG).forEach(item -> System.out.println(item.msg));
        // The assert comes last, so the log is printed even when the wait ran out.
        assertTrue("no onAdsDismissed within 20 s", logged("onAdsDismissed"));
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag(ExampleActivity.TAG).stream().anyMatch(item -> item.msg.startsWith(text));
    }
}
