/*
 * Robolectric tests for the shared AdConfigImpl. They check how show and click events become
 * hierarchy stat actions, which positions and ad types are configured, and what onStart does with
 * the preloader and the repeat-install manager. The tests set fields of singletons (StatManager,
 * AdPreloader, RepeatInstallManager) and of prefs directly, so each test sets the state it depends
 * on.
 */
package app.ads.bridge;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.AppContext;
import lib.sdk.ads.config.AdCodeConfig;
import lib.sdk.ads.config.AdPosConfig;
import lib.sdk.ads.data.AdInfo;
import lib.sdk.ads.preload.AdPreloader;
import lib.sdk.business.install.RepeatInstallManager;
import lib.sdk.business.stat.StatManager;
import lib.sdk.framework.prefs.Prefs;

@RunWith(RobolectricTestRunner.class)
public class AdConfigImplTest {

    private final AdConfigImpl config = AdConfigImpl.INSTANCE;

    /**
     * Builds an AdInfo with position p, index 2 and code c, and sends it to the config as a show
     * or a click. It then takes the last report StatManager recorded, checks that its event name
     * is hierarchy, and returns its action.
     */
    private String event(boolean click, int sdkType, boolean bidding, int secondType, boolean direct) {
        AdInfo info = new AdInfo();
        info.sdkType = sdkType;
        info.innerSdkType = 102;
        info.isBidding = bidding;
        info.secondType = secondType;
        info.isDirect = direct;
        info.adPos = "p";
        info.index = 2;
        info.codeId = "c";
        if (click) config.onAdClick(info); else config.onAdShow(info);
        List<String[]> reports = StatManager.getInstance().reports;
        String[] last = reports.get(reports.size() - 1);
        assertEquals("hierarchy", last[0]);
        return last[1];
    }

    @Test
    public void showAndClickAreReported() {
        // SDK 1, not bidding, no second type, not direct: a show gives position, sdk1, code,
        // index, then cache_show; a click ends in click.
        assertEquals("p_sdk1_c_2_cache_show", event(false, 1, false, 0, false));
        assertEquals("p_sdk1_c_2_click", event(true, 1, false, 0, false));
    }

    @Test
    public void eachBranchBuildsItsAction() {
        // The expected actions follow these rules. Bidding drops the code and ends in _bidding.
        // Second types 1 to 3 add second, 4 adds rewardsecond, and 0 and 5 add nothing. Shows say
        // direct or cache by isDirect, while clicks do not. SDK type 100 appears as sdk2 with a
        // trailing _gm, and a non-bidding click of that type also puts gm right after the
        // position.
        assertEquals("p_sdk2_2_direct_show_gm", event(false, 100, true, 1, true));
        assertEquals("p_gm_sdk2_2_click_gm", event(true, 100, false, 0, true));
        assertEquals("p_sdk4_2_cache_show_second_bidding", event(false, 4, true, 3, false));
        assertEquals("p_sdk4_2_direct_show_rewardsecond_bidding", event(false, 4, true, 4, true));
        assertEquals("p_sdk4_2_direct_show_bidding", event(false, 4, true, 0, true));
        assertEquals("p_sdk4_2_click_second_bidding", event(true, 4, true, 1, true));
        assertEquals("p_sdk4_2_click_rewardsecond_bidding", event(true, 4, true, 4, false));
        assertEquals("p_sdk4_2_click_bidding", event(true, 4, true, 5, false));
        assertEquals("p_sdk2_c_2_direct_show_second", event(false, 2, false, 2, true));
        assertEquals("p_sdk2_c_2_cache_show_rewardsecond", event(false, 2, false, 4, false));
        assertEquals("p_sdk2_c_2_click_second", event(true, 2, false, 3, true));
        assertEquals("p_sdk2_c_2_click_rewardsecond", event(true, 2, false, 4, true));
    }

    @Test
    public void configuresPositionsAndTypes() {
        // The position map is built once and cached, so a second call returns the same instance.
        Map<String, AdPosConfig> map = config.getAdPosConfigs();
        assertSame(map, config.getAdPosConfigs());
        // general_post_ad tries full-screen video first, then the full-screen interstitial.
        List<AdPosConfig.AdTypeItem> sources = map.get("general_post_ad").sources;
        assertEquals("full_screen_video_ad", sources.get(0).adType);
        assertEquals("full_screen_interstitial", sources.get(1).adType);
        assertEquals(1, map.get("lock_screen_banner").sources.size());
        assertEquals("splash", map.get("app_start_splash").sources.get(0).adType);
        // SDK types are listed in config order: feed has three codes and full-screen video has
        // one. A null, blank or unlisted type gives an empty list rather than null.
        assertEquals("[1, 2, 4]", sdkTypes("feed"));
        assertEquals("[1]", sdkTypes("full_screen_video_ad"));
        assertEquals("[]", sdkTypes(""));
        assertEquals("[]", sdkTypes(null));
        assertEquals("[]", sdkTypes("banner"));
        assertTrue(config.isGeneralPos("general_pos_ad"));
        assertFalse(config.isGeneralPos("result_banner"));
        assertTrue(config.isLockScreenPos("lock_screen_banner"));
        assertFalse(config.isLockScreenPos(null));
        assertNull(config.getStrategyConfig());
        // By default there is no strategy config, no position is skipped and global mode is off.
        assertFalse(config.shouldSkip("p") || config.isGlobalMode());
        // -1 means no install time is stored. Once the prefs key indtalled_time holds 42, that
        // value comes back unchanged.
        assertEquals(-1L, config.getInstallTime());
        prefs().putLong("indtalled_time", 42L).commit();
        assertEquals(42L, config.getInstallTime());
    }

    private String sdkTypes(String adType) {
        List<Integer> types = new ArrayList<>();
        for (AdCodeConfig code : config.getAdTypeConfigs(adType)) types.add(code.sdkType);
        return types.toString();
    }

    /**
     * Editor on the SharedPreferences file named Prefs.NAME, which the config reads. Callers
     * commit, so the value is on disk before the next read.
     */
    private static android.content.SharedPreferences.Editor prefs() {
        return AppContext.context.getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE).edit();
    }

    /**
     * Sets the repeat-install singleton for one case. shieldTime and interval are both 60 000 ms,
     * so a last install time of now, or a stored install time of now, falls inside them.
     */
    private static RepeatInstallManager manager(boolean on, int count, long lastInstall) {
        RepeatInstallManager manager = RepeatInstallManager.Holder.instance;
        manager.switchOn = on;
        manager.shieldTime = 60_000;
        manager.remainingCount = count;
        manager.lastInstallTime = lastInstall;
        manager.interval = 60_000;
        return manager;
    }

    @Test
    public void startPreloadsAndRequestsInstall() {
        // The executor only collects tasks, so the test sees what onStart queues without running
        // any of it.
        List<Runnable> tasks = new ArrayList<>();
        AdPreloader preloader = AdPreloader.Holder.instance;
        preloader.executor = tasks::add;
        preloader.preloadEnabled = true;
        // Switch on, one install left and last install at time 0, so nothing blocks the install
        // request.
        RepeatInstallManager manager = manager(true, 1, 0);
        int requests = manager.requestCount;
        // A true start queues the preload task exactly once and raises requestCount by one.
        config.onStart(true);
        assertEquals(List.of(preloader.preloadTask), tasks);
        assertEquals(requests + 1, manager.requestCount);

        // A false start, and a true start with preloading off, add no task, so the list keeps its
        // single entry.
        config.onStart(false);
        preloader.preloadEnabled = false;
        config.onStart(true);
        assertEquals(1, tasks.size());
    }

    @Test
    public void startLogsWhyItRefusesInstall() {
        long now = System.currentTimeMillis();
        // Each case changes one condition and expects one log line naming it. The cases are:
        // switch off; no installs left; last install now, inside the 60-second interval; then a
        // stored install time of now, inside the 60-second new-user shield.
        RepeatInstallManager manager = manager(false, 1, 0);
        int requests = manager.requestCount;
        assertEquals("开关没打开", startLog());
        manager(true, 0, 0);
        assertEquals("今日安装次数用完了", startLog());
        manager(true, 1, now);
        assertEquals("还在间隔时间内", startLog());
        prefs().putLong("indtalled_time", now).commit();
        manager(true, 1, 0);
        assertEquals("还在新用户屏蔽时间内", startLog());
        // None of the refused cases made an install request.
        assertEquals(requests, manager.requestCount);
    }

    /**
     * Turns preloading off, clears the log, runs a true start and returns the one message logged
     * under app_repeat_install. Any other number of lines fails the test.
     */
    private String startLog() {
        AdPreloader.Holder.instance.preloadEnabled = false;
        ShadowLog.clear();
        config.onStart(true);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("app_repeat_install");
        assertEquals(1, logs.size());
        return logs.get(0).msg;
    }
}
