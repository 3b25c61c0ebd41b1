/*
 * Checks that starting the application wires the statistics tracker to the SDK's reporter and
 * checker and marks it ready, and that the app installs its own bridge and the shared ad config.
 */
package com.wifi.free.application;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.MidEndSdk;
import app.ads.bridge.AdConfigImpl;
import app.ads.bridge.AppBridgeImpl;
import app.entry.MidEndEntry;
import app.stat.tracker.StatistTracker;
import app.stat.tracker.TrackerState;

@RunWith(RobolectricTestRunner.class)
public class WifiApplicationTest {

    @Test
    public void startsTheMidEnd() {
        assertTrue(WifiApplication.isReady());
        MidEndSdk sdk = MidEndEntry.Holder.sdk;
        TrackerState state = StatistTracker.InstanceHolder.INSTANCE.state;
        assertTrue(state.ready);
        assertSame(sdk.reporter, state.recorder);
        assertSame(sdk.checker, state.result);
        // Robolectric builds the application from the manifest before the test, so a cast to
        // WifiApplication reaches its fields.
        WifiApplication app = (WifiApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.appBridge instanceof AppBridgeImpl);
        assertSame(AdConfigImpl.INSTANCE, app.adConfig);
    }
}
