package com.valretix;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void init() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ValretixAds.init(a, "k");
        assertTrue(ValretixAds.isInit());
    }
}
