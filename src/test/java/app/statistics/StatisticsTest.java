/*
 * Checks how tracked events move from the tracker through the reporter to the test server, and how
 * the reporter's encrypted local store and its counters behave. Setup empties the reporter's
 * record table and zeroes its counters, so every test starts with no stored records. Helpers pass
 * work to the worker through onWorker and wait on the reporter's executor, so assertions run only
 * after queued work has finished. Tests then set the server's result codes, refused devices, timer
 * interval or load record, and read back the server's events and posts, the reporter's state and
 * the local-records preference.
 */
package app.statistics;

import static app.midend.MidEndTest.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.MidEndSdk;
import app.core.AppContext;
import app.entry.MidEndEntry;
import app.midend.MidEndTest;
import app.stat.tracker.StatistTracker;
import app.stat.tracker.db.LocalRecordManager;
import app.stat.tracker.db.StatistRecord;
import app.stat.tracker.statistics.StatTask;
import app.utils.CryptoUtils;
import app.utils.Prefs;
import midend.server.MidEndServer;

/**
 * Event statistics against the server stand-in, wired as WifiApplication starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    MidEndServer server;
    MidEndSdk sdk;
    StatReporter reporter;

    @Before
    public void setUp() throws Exception {
        server = MidEndTest.startServer();
        sdk = MidEndEntry.Holder.sdk;
        reporter = sdk.reporter;
        drain();
        onWorker(() -> {
            reporter.store.statistDao.clear();
            return null;
        });
        // The counters are reset along with the table so that the "count/sum" preference written
        // by later adds starts from 0/0.
        reporter.store.recordCount = reporter.store.recordCpm = 0;
    }

    void activate() throws Exception {
        // The server holds a match record for the local address, so the checkMatch call below can
        // succeed and activate the device.
        server.records.add(new MidEndServer.Record("127.0.0.1", "", 1, "", "", ""));
        assertTrue(onWorker(() -> sdk.checker.checkMatch("test", true)));
    }

    /** Waits until the reporter's executor has run what was queued on it. */
    void drain() throws Exception {
        // The no-op runs only after everything submitted before it, so waiting on its future waits
        // for those tasks as well.
        onWorker(() -> reporter.executor.submit(() -> null).get());
    }

    static HashMap<String, String> params(String type, String count) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event_type", type);
        params.put("count", count);
        return params;
    }

    static void track(String type, String count) {
        // The supplier is handed to the tracker, so the parameter map is built when the tracker
        // reads it, not when this helper is called.
        StatistTracker.InstanceHolder.INSTANCE.enqueue(() -> params(type, count));
    }

    @Test
    public void trackedEventsGoOutOnlyAfterActivation() throws Exception {
        track("wifi_connect", "1");
        drain();
        assertTrue(server.events.isEmpty());
        // The size is two, not one: the tracked event sits behind one event that was queued at
        // start, and nothing is sent before activation.
        assertEquals(2, reporter.events.size());

        activate();
        track("alive_normal", "0");
        drain();
        // Three events reach the server: the two held back before activation plus alive_normal, so
        // the held events are sent first and wifi_connect is at index 1.
        assertEquals(3, server.events.size());
        assertTrue(reporter.events.isEmpty());
        MidEndServer.Event get = server.events.get(1);
        assertEquals("get", get.via);
        assertEquals("wifi_connect", get.data.getString("event_type"));
        assertEquals(AppContext.deviceIds.deviceId, get.device.getString("device_id"));
        // Each sent event carries the device block, whose jihuo_time is the activate time the
        // checker recorded.
        assertEquals(sdk.checker.newUserMatcher.info.activateTime, get.device.getString("jihuo_time"));
        assertEquals("post", server.events.get(2).via);
        assertEquals("alive_normal", server.events.get(2).data.getString("event_type"));
        // The day's process start is recorded under this key as yyyy-MM-dd in the China locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()),
                Prefs.get("sp_process_start_date", null, "da.mid-end"));

        // the day's process start is not queued again
        new MidEndSdk("http://127.0.0.1:1", "http://[::1]:1", null).start();
        // Because the stored date is today, a new SDK start queues nothing on the recorder.
        assertTrue(StatistTracker.InstanceHolder.INSTANCE.state.recorder.events.isEmpty());
    }

    @Test
    public void resultCodesDropStoreOrCommitTheEvent() throws Exception {
        // The codes 301 and 302 are set on the server before activation, and then per device
        // through stateCodes.
        server.stateOneCode = 301;
        server.stateTwoCode = 302;
        activate();
        String device = AppContext.deviceIds.deviceId;
        reporter.events.clear();
        // A task whose event_type is null is in the queue only to show that run drops it: after
        // the first run a single event is left.
        reporter.events.add(new StatTask(() -> params(null, "1"), reporter.store));
        reporter.events.add(new StatTask(() -> params("alive_normal", "4"), reporter.store));
        server.stateCodes.put(device, 302);
        onWorker(() -> {
            reporter.run();
            return null;
        });
        assertEquals(1, reporter.events.size());
        assertEquals(2, reporter.deviceState.state);
        // "1/4" is the record count and the sum of counts: the alive_normal event was stored
        // locally with a count of 4.
        assertEquals("1/4", Prefs.get("sp_local_records", null, "da.mid-end"));

        // With 500 the event neither drops nor commits, so the queue keeps its one event.
        server.stateCodes.put(device, 500);
        onWorker(() -> {
            reporter.run();
            return null;
        });
        assertEquals(1, reporter.events.size());

        server.stateCodes.remove(device);
        onWorker(() -> {
            reporter.run();
            return null;
        });
        // With no code for the device, the event is committed. The queue, the table and the
        // counters all go back to empty and "0/0", and the state goes back to 0.
        assertTrue(reporter.events.isEmpty());
        assertEquals(0, reporter.deviceState.state);
        assertEquals("0/0", Prefs.get("sp_local_records", null, "da.mid-end"));
        assertTrue(onWorker(() -> reporter.store.statistDao.getAll()).isEmpty());
    }

    @Test
    public void localStoreKeepsEncryptedRecordsAndCounters() throws Exception {
        LocalRecordManager store = reporter.store;
        // The same signed record is added twice below, to show that a second add with the same
        // event_sign is not stored.
        JSONObject first = new JSONObject(params("a", "3")).put("event_sign", "s1");
        List<StatistRecord> records = onWorker(() -> {
            store.addRecord(first);
            store.addRecord(first);
            store.addRecord(new JSONObject(params("b", "x")).put("event_sign", "s2"));
            // The records with the non-numeric count "x" and with no event_sign are not stored
            // either, so one row is left.
            store.addRecord(new JSONObject(params("c", "2")));
            return store.statistDao.getAll();
        });
        assertEquals(1, records.size());
        // Stored values are Base64 text without line wraps over the encrypted JSON of the event.
        String plain = new String(CryptoUtils.decrypt(Base64.decode(records.get(0).value, Base64.NO_WRAP), "YOUR_ENCRYPTION_KEY"));
        assertEquals("a", new JSONObject(plain).getString("event_type"));
        // With one record whose count is 3, the preference reads "1/3".
        assertEquals("1/3", Prefs.get("sp_local_records", null, "da.mid-end"));

        onWorker(() -> {
            store.removeRecord(new JSONObject(params("a", "")).put("event_sign", "s1"));
            return null;
        });
        // Removing with the right sign but an empty count leaves the record count at 1. Only the
        // full record, removed next, clears it to "0/0".
        assertEquals(1, store.recordCount);
        onWorker(() -> {
            store.removeRecord(first);
            return null;
        });
        assertEquals("0/0", Prefs.get("sp_local_records", null, "da.mid-end"));
    }

    @Test
    public void newReporterRecoversStoredRecordsOnlyWhenCountersMatch() throws Exception {
        onWorker(() -> {
            reporter.store.addRecord(new JSONObject(params("a", "2")).put("event_sign", "r1"));
            reporter.store.addRecord(new JSONObject(params("b", "5")).put("event_sign", "r2"));
            return null;
        });
        // A new reporter reloads the stored rows on its executor. The counts 2 and 5 sum to 7,
        // which matches the "2/7" the adds wrote, so both rows come back as StoredEvent entries.
        StatReporter recovered = new StatReporter(sdk.checker, null);
        recovered.executor.submit(() -> null).get();
        assertEquals(2, recovered.events.size());
        assertTrue(recovered.events.get(0) instanceof StoredEvent);

        // "2/9" names two records, but the rows sum to 7, so the next reporter finds a mismatch.
        // It discards the rows, its queue and the preference, which is left as "".
        Prefs.put("sp_local_records", "2/9", "da.mid-end");
        StatReporter mismatched = new StatReporter(sdk.checker, null);
        mismatched.executor.submit(() -> null).get();
        assertTrue(mismatched.events.isEmpty());
        assertTrue(mismatched.executor.submit(() -> mismatched.store.statistDao.getAll()).get().isEmpty());
        assertEquals("", Prefs.get("sp_local_records", null, "da.mid-end"));
    }

    @Test
    public void stateTimerMovesTheDeviceBackThroughOpenChecks() throws Exception {
        server.timerSeconds = 30;
        activate();
        reporter.deviceState.setState(1);
        drainRun();
        // Running the reporter in state 1 starts the timer from the server's 30-second interval;
        // drainRun idles the main looper so that start takes effect.
        assertNotNull(reporter.timerTask);

        server.refusedDevices.add(AppContext.deviceIds.deviceId);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        drain();
        // While the server refuses the device, a tick leaves the state at 1.
        assertEquals(1, reporter.deviceState.state);
        server.refusedDevices.clear();
        int posts = server.posts.size();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        drain();
        assertEquals(0, reporter.deviceState.state);
        // Once the device is accepted, the tick posts open.up = 1 and then open.down = 1, and the
        // state falls to 0.
        assertEquals(1, server.posts.get(posts).getJSONObject("modules").getJSONObject("open").getInt("up"));
        assertEquals(1, server.posts.get(posts + 1).getJSONObject("modules").getJSONObject("open").getInt("down"));

        // state 0 is left alone
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        drain();
        // In state 0 a further tick posts nothing, so the post count stays at posts + 2.
        assertEquals(posts + 2, server.posts.size());

        // no interval: no timer
        StatReporter other = new StatReporter(sdk.checker, null);
        // The interval is set to 0 after the reporter is built and before startTimer, so the
        // interval is read when the timer starts and no task is made.
        sdk.checker.newUserMatcher.info.timerInterval = 0;
        other.startTimer();
        assertNull(other.timerTask);
    }

    void drainRun() throws Exception {
        onWorker(() -> {
            reporter.run();
            return null;
        });
        // Idling the main looper runs what the reporter posted to the main thread, such as the
        // timer start.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loadResultRechecksAnUnmatchedDeviceEveryTenMinutes() throws Exception {
        StatistTracker tracker = StatistTracker.InstanceHolder.INSTANCE;
        server.records.add(new MidEndServer.Record("127.0.0.1", "", 3, "", "", ""));
        sdk.checker.startTime = System.currentTimeMillis();
        // Right after start no recheck happens: the code is 0 and nothing is posted.
        assertEquals(0, onWorker(tracker::loadResult).code);
        assertTrue(server.posts.isEmpty());

        // Moving the start back by 600 000 ms (ten minutes) triggers the recheck. The server's
        // record carries 3, which comes back as the code.
        sdk.checker.startTime -= 600_000L;
        assertEquals(3, onWorker(tracker::loadResult).code);

        // With no tracker state, loadResult answers code 0, even when called outside the worker.
        tracker.state = null;
        assertEquals(0, tracker.loadResult().code);
    }
}
