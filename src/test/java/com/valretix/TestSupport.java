package com.valretix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.valretix.properties.ClientProperties;
import com.valretix.stub.AdServerStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/**
 * Shared test set-up: the ad-server stand-in on the sample data, the SDK started against it, the
 * network state, and waiting for work that ends on the main looper.
 */
public final class TestSupport {
    private static AdServerStub sServer;

    private TestSupport() {
    }

    /**
     * Starts the ad-server stand-in once on stubs/data, points the SDK at it and starts the SDK with
     * the app key "demo_app_key" on a Wi-Fi network. Returns the server.
     */
    public static AdServerStub startSdk() throws Exception {
        if (sServer == null) {
            sServer = new AdServerStub("stubs/data").start();
        }
        ValretixAdsConfig.SERVER_URL = sServer.baseUrl();
        ClientProperties.onDestory();
        ValretixAds.init(RuntimeEnvironment.getApplication(), "demo_app_key");
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        return sServer;
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Sets the active network: its type (ConnectivityManager.TYPE_WIFI or TYPE_MOBILE) and whether
     * it is connected.
     */
    public static void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds; returns whether it
     * held.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
