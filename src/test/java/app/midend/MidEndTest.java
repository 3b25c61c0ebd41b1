/*
 * Robolectric tests that drive the running mid-end SDK against a local MidEndServer. They cover
 * signed module posts and how bad configs and server refusals come back, and async posts delivered
 * on the main thread. They also cover the new-user match with its address lookup and channel
 * change, the ten-second retry timer with its two-minute cutoff, the open check, and which device
 * fields a report carries. Network jobs run on a worker thread while the test thread pumps the
 * main looper, since results and callbacks come through it.
 */
package app.midend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.wifi.wifiljb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.MidEndSdk;
import app.core.AppContext;
import app.entry.MidEndEntry;
import app.report.DeviceReportBase;
import app.report.ReportState;
import app.stat.tracker.callback.ReportCallback;
import app.utils.thread.MainThread;
import midend.server.MidEndServer;
import net.jalriro.Module;
import net.jalriro.ServerClient;
import net.jalriro.ServerConfig;
import net.jalriro.SignedServerConfig;

/**
 * The mid-end against the server stand-in, wired as WifiApplication starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MidEndTest {
    /**
     * A new server for each test; its posts list holds only the requests it accepted.
     */
    MidEndServer server;
    MidEndSdk sdk;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // The SDK instance held by MidEndEntry, whose checker these tests drive.
        sdk = MidEndEntry.Holder.sdk;
    }

    /** The server stand-in on the port of the app's server setting; the device info is built anew. */
    public static MidEndServer startServer() throws Exception {
        ServerConfig.cachedBaseInfo = null;
        // The port comes from the same mid_end_server string WifiApplication passes to the
        // mid-end, so the SDK's requests reach this server.
        return MidEndServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.mid_end_server)).getPort());
    }

    /** Runs a job as the app does, off the main thread, while the main looper delivers the callbacks. */
    public static <T> T onWorker(Callable<T> job) throws Exception {
        // Removes the pending retry task first, so it cannot start a match of its own while the
        // looper is pumped.
        MainThread.handler.removeCallbacks(MidEndEntry.Holder.sdk.checker.timer.task);
        // Each call gets a new single-thread executor. The loop idles the main looper every 5 ms
        // until the job ends, so callbacks the job waits on can run.
        Future<T> future = Executors.newSingleThreadExecutor().submit(job);
        while (!future.isDone()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return future.get();
    }

    /**
     * Named object, such as device or modules, from the most recent accepted post.
     */
    static JSONObject lastPost(MidEndServer server, String field) throws Exception {
        return server.posts.get(server.posts.size() - 1).getJSONObject(field);
    }

    @Test
    public void signedPostCarriesTheDeviceAndAnswersEachModule() throws Exception {
        Module open = new OpenChecker(true).new OpenCallback();
        JSONObject modules = ServerClient.postModule(null, ReportState.ipv4Config, open);
        // The response holds one object per module name, and open answers with errno 200.
        assertEquals(200, modules.getJSONObject("open").getInt("errno"));
        // The device block carries the device id and the app package taken from AppContext.
        JSONObject device = lastPost(server, "device");
        assertEquals(AppContext.deviceIds.deviceId, device.getString("device_id"));
        assertEquals(AppContext.appInfo.app, device.getString("app"));
        assertEquals("", device.getString("oaid"));

        // postModules returns the whole response rather than one module's part; here msg is ok.
        JSONObject whole = ServerClient.postModules(null, ReportState.ipv4Config, Collections.singletonList(open), true);
        assertEquals("ok", whole.getString("msg"));
    }

    @Test
    public void postRefusesBadInputAndAnswersNullOnServerRefusal() {
        Module open = new OpenChecker(true).new OpenCallback();
        SignedServerConfig good = (SignedServerConfig) ReportState.ipv4Config;
        SignedServerConfig invalid = new SignedServerConfig(good.urlFormat, "", good.signPrefix, good.signSuffix) {
        };
        // postModules returns null for an empty module list and for the invalid config, while
        // postModule throws IllegalArgumentException on that same config.
        assertNull(ServerClient.postModules(null, good, new ArrayList<>(), false));
        assertNull(ServerClient.postModules(null, invalid, Collections.singletonList(open), false));
        assertThrows(IllegalArgumentException.class, () -> ServerClient.postModule(null, invalid, open));
        // wrong sign: HTTP 403; wrong key: errno 1
        assertNull(ServerClient.postModule(null, new SignedServerConfig(good.urlFormat, good.encryptKey, "x", good.signSuffix) {
        }, open));
        assertNull(ServerClient.postModule(null, new SignedServerConfig(good.urlFormat, "other", good.signPrefix, good.signSuffix) {
        }, open));
        // None of the refused calls was recorded as a post.
        assertTrue(server.posts.isEmpty());
    }

    @Test
    public void asyncPostHandsTheModuleItsPartOnTheMainThread() throws Exception {
        // The callback counts down the latch once its part arrives on the main thread. onWorker
        // waits on the latch off the main thread so the looper can deliver it. Only the IPv6
        // loopback address gets filled.
        IpResolver resolver = new IpResolver();
        CountDownLatch latch = new CountDownLatch(1);
        ServerClient.postModuleAsync(ReportState.ipv6Config, new IpResolver.IpFetchCallback(true, resolver, latch));
        onWorker(() -> {
            latch.await();
            return null;
        });
        assertEquals("0:0:0:0:0:0:0:1", resolver.ipCache.ipv6);
        assertNull(resolver.ipCache.ipv4);
    }

    @Test
    public void checkMatchResolvesBothAddressesAndTakesTheMatch() throws Exception {
        // A server record for the IPv4 loopback address that the match should find;
        // recordCallbacks captures the listener calls in order.
        server.records.add(new MidEndServer.Record("127.0.0.1", "ks_promo", 2, "p1", "a1", "j1"));
        List<String> calls = recordCallbacks();

        // A successful checkMatch stores both resolved addresses (a new IpAddressCache reads them
        // back) and posts new_user with delivery_platform 1. It also copies the match type and
        // project into the matcher's info, switches the channel in AppContext and saves the match
        // type in MidEndConfigs.
        assertTrue(onWorker(() -> sdk.checker.checkMatch("test", true)));
        IpAddressCache stored = new IpAddressCache();
        assertEquals("127.0.0.1", stored.ipv4);
        assertEquals("0:0:0:0:0:0:0:1", stored.ipv6);
        assertEquals(1, lastPost(server, "modules").getJSONObject("new_user").getInt("delivery_platform"));
        MidEndInfo info = sdk.checker.newUserMatcher.info;
        assertEquals(2, info.matchType);
        assertEquals("j1", info.projectId);
        assertEquals("ks_promo", AppContext.appInfo.channel);
        // The listener first gets onFailure with the new channel, then onSuccess, the same pair
        // WifiApplication's callback logs.
        assertEquals(Arrays.asList("failure ks_promo", "success"), calls);
        assertEquals(2, MidEndConfigs.load().matchType);

        // matched and both addresses cached: nothing is fetched again
        int posts = server.posts.size();
        assertTrue(onWorker(() -> sdk.checker.checkMatch("again", true)));
        assertEquals(posts, server.posts.size());
        // A matched device makes onTimer return true, which ends the retry timer.
        assertTrue(sdk.checker.onTimer());
    }

    @Test
    public void unmatchedOrUnreachableLeavesCheckMatchFalse() throws Exception {
        List<String> calls = recordCallbacks();
        // Without a record the server finds no match: info stays active with match type 0, the
        // channel stays ch_default and the listener is never called.
        assertFalse(onWorker(() -> sdk.checker.checkMatch("none", true)));
        MidEndInfo info = sdk.checker.newUserMatcher.info;
        assertTrue(info.isActive());
        assertEquals(0, info.matchType);
        assertEquals("ch_default", AppContext.appInfo.channel);
        assertTrue(calls.isEmpty());

        // A resolver with no IPv4 address and a config aimed at an unreachable port make the
        // address fetch fail, so checkMatch returns false and ipv4 stays null.
        IpResolver resolver = new IpResolver();
        resolver.ipCache.ipv4 = null;
        ReportState.ipv4Config = new DeviceReportBase.DeviceConfigReport("http://127.0.0.1:1/none?sign=%s");
        MatchChecker checker = new MatchChecker(resolver, sdk.checker.newUserMatcher);
        assertFalse(onWorker(() -> checker.checkMatch("down", true)));
        assertNull(resolver.ipCache.ipv4);

        // unmatched: the timer goes on, until two minutes after the last check
        assertFalse(sdk.checker.onTimer());
        // 121 s is just past the two-minute window, so onTimer now returns true.
        sdk.checker.lastCheckTime = System.currentTimeMillis() - 121_000L;
        assertTrue(sdk.checker.onTimer());
    }

    @Test
    public void startTimerRetriesTheMatchEveryTenSeconds() throws Exception {
        // Running the main looper lets the timer started with the mid-end fire its first match;
        // waitForPost then blocks until a new_user post appears.
        ShadowLooper.idleMainLooper();
        waitForPost("new_user");
        int posts = server.posts.size();
        // Advancing the clock 10 s fires the next retry, which posts new_user again.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        waitForPost("new_user");
        assertTrue(server.posts.size() > posts);

        // two minutes after the last check the timer cancels itself
        assertTrue(MainThread.handler.hasCallbacks(sdk.checker.timer.task));
        // Moving the last check back by 121 s puts it past the cutoff, so the next tick removes
        // the task from the handler.
        sdk.checker.lastCheckTime -= 121_000L;
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(MainThread.handler.hasCallbacks(sdk.checker.timer.task));
    }

    @Test
    public void openCheckSendsUpOrDownAndNeedsErrno200() throws Exception {
        // OpenChecker(false) posts open with up 1 and down 0, while OpenChecker(true) posts down
        // 1.
        assertTrue(new OpenChecker(false).checkOpen());
        JSONObject open = lastPost(server, "modules").getJSONObject("open");
        assertEquals(1, open.getInt("up"));
        assertEquals(0, open.getInt("down"));

        // The server refuses this device, so the answer lacks errno 200 and checkOpen returns
        // false.
        server.refusedDevices.add(AppContext.deviceIds.deviceId);
        assertFalse(new OpenChecker(true).checkOpen());
        assertEquals(1, lastPost(server, "modules").getJSONObject("open").getInt("down"));
    }

    @Test
    public void reportsPutTheAttributionOrOnlyTheChannel() throws Exception {
        // Attribution set on the matcher's info goes into the device block of a report sent with
        // the IPv4 config.
        MidEndInfo info = sdk.checker.newUserMatcher.info;
        info.activateTime = "2026-01-01";
        info.promotionId = "p9";
        info.channel = "ch_paid";
        Module open = new OpenChecker(true).new OpenCallback();

        ServerClient.postModule(null, ReportState.ipv4Config, open);
        JSONObject device = lastPost(server, "device");
        assertEquals("2026-01-01", device.getString("jihuo_time"));
        assertEquals("p9", device.getString("promotion_id"));
        assertEquals("ch_paid", device.getString("channel"));
        assertEquals("", device.getString("project_id"));

        // The channel-only config leaves out the activation time and promotion id and sends
        // AppContext's channel instead of the info's channel.
        ServerClient.postModule(null, ReportState.channelOnlyConfig, open);
        device = lastPost(server, "device");
        assertEquals("", device.getString("jihuo_time"));
        assertEquals("", device.getString("promotion_id"));
        assertEquals(AppContext.appInfo.channel, device.getString("channel"));
    }

    private List<String> recordCallbacks() {
        // A synchronized list, so calls added from another thread and reads on the test thread do
        // not race.
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        // Replaces the matcher's listener, so WifiApplication's logging callback stops receiving
        // the results.
        sdk.checker.newUserMatcher.listener = new ReportCallback() {
            @Override
            public void onSuccess() {
                calls.add("success");
            }

            @Override
            public void onFailure(String message) {
                calls.add("failure " + message);
            }
        };
        return calls;
    }

    /**
     * Looks only at posts made after the call. It pumps the main looper for up to 1000 rounds, 10
     * ms apart (about 10 s), and locks posts while reading because the server appends to it from
     * its own thread. It fails with an AssertionError if no new post carries the module.
     */
    private void waitForPost(String module) throws Exception {
        int seen = server.posts.size();
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            synchronized (server.posts) {
                for (int j = seen; j < server.posts.size(); j++) {
                    if (server.posts.get(j).getJSONObject("modules").has(module)) {
                        return;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + module + " post");
    }
}
