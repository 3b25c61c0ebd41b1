/*
 * Robolectric tests for AppBridgeImpl against a live MainActivity. They check that each bridge
 * call starts the right screen or service, reports the app name and icon, and reads or drives the
 * tab state of the current screen. Every built activity is destroyed in finally, even when an
 * assertion fails.
 */
package app.ads.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.kwad.sdk.api.KsScene;
import com.wifi.free.business.clean.act.MemoryBoostActivity;
import com.wifi.free.business.main.FindFragment;
import com.wifi.free.business.main.MainActivity;
import com.wifi.free.business.setting.SettingActivity;
import com.wifi.free.service.WifiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppBridgeImplTest {

    private final AppBridgeImpl bridge = new AppBridgeImpl();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Class name of the started component, or null when nothing was started.
     */
    private static String started(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void opensTheAppsScreens() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        try {
            assertEquals(MainActivity.class.getName(), started(bridge.getMainIntent()));
            // Both calls start their screen from the fragment's activity, so the intents turn up
            // on main's shadow in call order.
            bridge.openMemoryBoost(main.getHomeFragment());
            assertEquals(MemoryBoostActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));
            bridge.openSetting(main.getHomeFragment());
            assertEquals(SettingActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));
            // A null activity starts nothing. With an activity, the service start is recorded on
            // the application's shadow.
            bridge.startWifiService(null);
            assertNull(shadowOf(app).getNextStartedService());
            bridge.startWifiService(main);
            assertEquals(WifiService.class.getName(), started(shadowOf(app).getNextStartedService()));
            assertNotNull(app.getDrawable(bridge.getAppIcon()));
            assertEquals("WiFi", bridge.getAppName());
            assertTrue(AdConfigImpl.INSTANCE.isReady());
            assertFalse(AdConfigImpl.INSTANCE.isSwitchOn());

            // openFindTab restarts MainActivity with the scene. Building a second MainActivity
            // from that intent shows the Find tab selected, and its Find fragment holds the same
            // scene object.
            KsScene scene = new KsScene();
            bridge.openFindTab(main, scene);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started(intent));
            ActivityController<MainActivity> find = Robolectric.buildActivity(MainActivity.class, intent).setup();
            assertEquals("tab_find", find.get().currentTab);
            assertSame(scene, ((FindFragment) find.get().fragmentList.get(1)).scene);
            find.destroy();
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void tabsFollowThePager() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        try {
            // A fresh main screen starts on the WiFi tab, which counts for both checks.
            assertTrue(bridge.isWifiTab() && bridge.isWifiOrFindTab());
            // switchTab posts the change, so currentTab stays tab_wifi until the main looper runs.
            bridge.switchTab(1);
            assertEquals("tab_wifi", main.currentTab);
            ShadowLooper.idleMainLooper();
            assertEquals("tab_find", main.currentTab);
            assertFalse(bridge.isWifiTab());
            assertTrue(bridge.isWifiOrFindTab());

            // After WiFi is flipped, refreshHomeTab leaves the text alone while Find is shown and
            // updates it once the WiFi tab is current again.
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            TextView home = (TextView) main.getHomeFragment().getView();
            CharSequence before = home.getText();
            wifi.setWifiEnabled(!wifi.isWifiEnabled());
            bridge.refreshHomeTab();
            assertEquals(before, home.getText());
            bridge.switchTab(0);
            ShadowLooper.idleMainLooper();
            bridge.refreshHomeTab();
            assertNotEquals(before, home.getText());

            // With SettingActivity on top, isWifiTab is false and isWifiOrFindTab stays true.
            // switchTab no longer reaches main, whose tab stays tab_wifi.
            ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
            assertFalse(bridge.isWifiTab());
            assertTrue(bridge.isWifiOrFindTab());
            bridge.switchTab(1);
            ShadowLooper.idleMainLooper();
            assertEquals("tab_wifi", main.currentTab);
            setting.destroy();

            // Only wifi_popup_banner_out maps to a stat type here; the other positions give none.
            assertEquals("ad_time_popup", bridge.getStatType("wifi_popup_banner_out"));
            assertEquals("", bridge.getStatType("result_banner"));
            assertEquals("", bridge.getStatType(""));
        } finally {
            controller.destroy();
        }
    }
}
