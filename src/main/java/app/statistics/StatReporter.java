/*
 * Queues statistic events and uploads them from its executor, holding back events that the server
 * answers with configured abnormal codes. The constructor queues a task that restores encrypted
 * records from LocalRecordManager as StoredEvents, keeping them only if their number and summed
 * counts match the store's totals. Each run may first refresh activation through MatchChecker.
 * Once active, it starts the state timer and sends each queued event, alive events as a module
 * post and others as a GET with query parameters. The result code decides whether an event is
 * dropped, persisted while DeviceState turns abnormal, or committed and removed; StateCheckTask
 * later restores state 0 and reruns this reporter.
 */
package app.statistics;

import android.text.TextUtils;
import android.util.Base64;

import app.MidEndSdk;
import app.entry.MidEndEntry;
import app.midend.ActionData;
import app.midend.MatchChecker;
import app.midend.MidEndConfigs;
import app.midend.MidEndInfo;
import app.report.ReportState;
import app.stat.tracker.callback.Converter;
import app.stat.tracker.db.LocalRecordManager;
import app.stat.tracker.db.StatistRecord;
import app.utils.CryptoUtils;
import app.utils.Prefs;
import app.utils.log.Logger;
import app.utils.task.DelayedTask;
import app.utils.thread.MainThread;
import app.utils.thread.ThreadPools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import net.jalriro.ServerClient;
import net.jalriro.ServerConfig;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报管理
 */
public class StatReporter implements Runnable {

    /**
     * Copy-on-write list, so run can remove events while iterating its snapshot and other threads
     * can add events without locking; events whose result matches no branch stay for the next run.
     */
    public final CopyOnWriteArrayList<StatEvent> events = new CopyOnWriteArrayList<>();
    /**
     * Persists held-back events and supplies the expected record count and count total that
     * recovery is checked against.
     */
    public final LocalRecordManager store;
    /**
     * Set to 1 or 2 by abnormal result codes in run, and back to 0 by an accepted alive_normal
     * upload or by StateCheckTask.
     */
    public final DeviceState deviceState;

    /**
     * Volatile, so other threads can see whether run is currently executing.
     */
    public volatile boolean running;
    /**
     * Set only after a timer is actually posted; an interval of zero or less leaves it false, so a
     * later run tries again.
     */
    public boolean timerStarted;

    // 定时任务
    public DelayedTask timerTask;

    /**
     * Runs the recovery task, StateCheckTask instances, and this reporter itself when
     * StateCheckTask resubmits it.
     */
    public final ExecutorService executor;

    /**
     * When non-null and returning true, StateCheckTask leaves the abnormal state unchanged.
     */
    public final Converter<Void, Boolean> riskCallback;
    public final MatchChecker checker;

    public StatReporter(MatchChecker checker, Converter<Void, Boolean> riskCallback) {
        // The executor exists before the recovery task is queued on it, so recovery is the first
        // job this instance submits.
        this.executor = ThreadPools.createExecutor(1, 1, "abcd");
        this.checker = checker;
        this.riskCallback = null;
        //  读缓存的本地记录
        store = new LocalRecordManager();
        // 初始化状态
        deviceState = new DeviceState();

        // Recovery runs off the constructing thread; the events it restores join the queue and set
        // pendingFlush, so the next run schedules a state check.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 解密并恢复本地记录, 数量和总计数需与存储的一致
                ArrayList<StatEvent> recoverEvents = new ArrayList<>();
                int recovered = 0;
                int recoveredCount = 0;
                // Each stored value is Base64 text of an encrypted JSON object; a record that
                // fails to decode, decrypt or parse is skipped rather than aborting recovery.
                for (StatistRecord record : store.statistDao.getAll()) {
                    String data = record.value;
                    JSONObject object = null;
                    if (data != null) {
                        String json = null;
                        try {
                            byte[] bytes = null;
                            try {
                                // A decode failure leaves bytes null, and the resulting decrypt
                                // exception is caught below, so json stays null.
                                bytes = Base64.decode(data, Base64.NO_WRAP);
                            } catch (Throwable ignored) {
                            }
                            byte[] decrypted = CryptoUtils.decrypt(bytes, "YOUR_ENCRYPTION_KEY");
                            json = new String(decrypted);
                        } catch (Exception ignored) {
                        }
                        if (json != null) {
                            try {
                                object = new JSONObject(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Skipped records are not counted, which makes the totals check below fail and
                    // wipes the store.
                    if (object == null) {
                        continue;
                    }
                    // A missing or non-numeric count adds 0 to the total.
                    String countString = object.optString("count");
                    int count = 0;
                    try {
                        count = Integer.parseInt(countString);
                    } catch (Exception ignored) {
                    }
                    recoveredCount += count;
                    recovered++;
                    recoverEvents.add(new StoredEvent(object, store));
                }
                int size = store.recordCount;
                // Both the record count and the summed count must match. For example, three stored
                // records with counts 1, 2 and 1 need recordCount 3 and recordCpm 4. Losing one
                // record to a decrypt error gives 2 against 3, and the whole store is discarded.
                if (recovered == size && recoveredCount == store.recordCpm) {
                    Logger.info("Mid-End",
                            String.format(Locale.CHINA, "db=> recover size %d", size));
                } else {
                    Logger.info("Mid-End",
                            String.format(Locale.CHINA, "db=> recover fail %d=?%d %d=?%d", recovered,
                                    store.recordCount, recoveredCount, store.recordCpm));
                    // The database and the sp_local_records preference are both cleared, so the
                    // two stay in step before restarting empty.
                    store.statistDao.clear();
                    Prefs.put("sp_local_records", "", "da.mid-end");
                    recoverEvents = new ArrayList<>();
                }
                if (!recoverEvents.isEmpty()) {
                    events.addAll(recoverEvents);
                    // Read only in run, where it triggers one StateCheckTask and is reset.
                    pendingFlush = 1;
                }
            }
        });
    }

    /**
     * Posted to the main thread by run; it schedules one delayed submission of a StateCheckTask
     * after the configured interval.
     */
    public final void startTimer() {
        if (timerStarted) {
            return;
        }
        // Removes an earlier pending callback so it is not left queued beside the new one.
        if (timerTask != null) {
            MainThread.handler.removeCallbacks(timerTask.task);
        }
        // timerInterval is in seconds; for example, 300 becomes a delay of 300000 ms below.
        int intervalInSec = checker.newUserMatcher.info.timerInterval;
        if (intervalInSec <= 0) {
            Logger.info("Mid-End", "statist => timer deviceState start fail");
            return;
        }

        long delayInMs = intervalInSec * 1000L;
        timerTask = new DelayedTask(delayInMs, new Runnable() {
            @Override
            public void run() {
                // The timer only hands work to the executor, so the state check itself runs off
                // the main thread.
                StateCheckTask task = new StateCheckTask(StatReporter.this);
                try {
                    // A rejected submission is ignored.
                    executor.execute(task);
                } catch (Exception ignored) {
                }
            }
        });

        MainThread.handler.postDelayed(timerTask.task, delayInMs);
        timerStarted = true;
        Logger.info("Mid-End", "statist => timer deviceState start ");
    }

    /**
     * Set to 1 by recovery and cleared by run once it has scheduled a state check; no other value
     * is written.
     */
    public int pendingFlush;

    /**
     * Performs the activation check, then the timer start, then one upload attempt for every
     * queued event, in that order.
     */
    @Override
    public void run() {
        running = true;

        // 未激活时每10分钟最多检查一次
        boolean needCheck;
        // Synchronizing on MatchChecker.class makes concurrent callers agree on lastCheckTime, so
        // while inactive only one of them per 600000 ms (10 minute) window triggers checkMatch.
        synchronized (MatchChecker.class) {
            needCheck = !checker.newUserMatcher.info.isActive()
                    && System.currentTimeMillis() - checker.lastCheckTime >= 600000L;
            if (needCheck) {
                checker.lastCheckTime = System.currentTimeMillis();
            }
        }
        if (needCheck) {
            // Called outside the lock, so a slow match check does not block other callers reading
            // lastCheckTime.
            checker.checkMatch("", false);
        }

        // Info is read after the possible checkMatch, so an activation made there can take effect
        // in this same run.
        MidEndInfo info = checker.newUserMatcher.info;
        // While inactive, nothing is sent and queued events wait for a later run.
        if (!info.isActive()) {
            //  未激活
            Logger.error("Mid-End", "statist=> no jihuo no statist:");
        } else {
            // 当前触发定时器
            if (!timerStarted) {
                // 主线程
                MainThread.post(new Runnable() {
                    // startTimer runs on the main thread; duplicate posts return at its
                    // timerStarted guard.
                    @Override
                    public void run() {
                        startTimer();
                    }
                });
            }
            //  处理事件
            for (StatEvent postEvent : events) {
                // This same jsonObject is what gets persisted if the server answers with an
                // abnormal code.
                JSONObject jsonObject = postEvent.toJson();
                ActionData requestEntity = new ActionData(jsonObject);

                ActionData.ResultCode result;
                // Events without a type or sign are not sent; they get FAILURE and pass through
                // the result handling below like any other code.
                if (TextUtils.isEmpty(requestEntity.eventType)) {
                    // 事件为空
                    Logger.info("Mid-End", "statist=> " + requestEntity.data + " drop!!!");
                    result = ActionData.ResultCode.FAILURE;
                } else if (TextUtils.isEmpty(requestEntity.data.optString("event_sign"))) {
                    // 签名为空
                    Logger.info("Mid-End", "statist=> " + requestEntity.data + " drop!!!");
                    result = ActionData.ResultCode.FAILURE;
                } else {
                    Logger.info("Mid-End", "statist=> request " + requestEntity.data);
                    // alive_normal is sent by the module post, with ActionData's callback as the
                    // only module. Its result is the errno inside the response's action_data
                    // object, or INVALID when either is missing.
                    if (TextUtils.equals("alive_normal", requestEntity.eventType)) {
                        // alive事件上报
                        ActionData.ActionDataCallback callback = requestEntity.new ActionDataCallback();
                        JSONObject respResult = ServerClient.postModule(null, ReportState.channelOnlyConfig, callback);
                        if (respResult == null) {
                            result = ActionData.ResultCode.INVALID;
                        } else {
                            JSONObject actionResult = respResult.optJSONObject("action_data");
                            if (actionResult == null) {
                                result = ActionData.ResultCode.INVALID;
                            } else {
                                // optInt gives 0 when errno is absent, so such a response is
                                // treated as code 0.
                                int errno = actionResult.optInt("errno");
                                result = new ActionData.ResultCode(errno);
                            }
                        }
                    } else {
                        // Other events go out as a GET whose query holds base device info, MidEnd
                        // config fields and the event JSON. Only HTTP 200 gives SUCCESS; anything
                        // else, including a null base info, gives INVALID.
                        JSONObject requestParams = ServerConfig.buildBaseInfo();
                        boolean valid = false;

                        // 添加静态数据
                        if (requestParams != null) {
                            MidEndSdk sdk = MidEndEntry.Holder.sdk;
                            // Config fields come from the SDK singleton's checker rather than from
                            // this reporter's.
                            MidEndConfigs.fillJson(requestParams, sdk.checker.newUserMatcher.info);

                            StringBuilder urlBuilder = new StringBuilder(ReportState.statUrlPrefix);

                            Iterator<String> keys = requestParams.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                Object val = requestParams.opt(key);
                                // Each value is URL-encoded and followed by &, as in
                                // app=x&channel=y&, so appending action_data last leaves no
                                // trailing separator.
                                urlBuilder.append(key).append("=").append(URLEncoder.encode(val == null ? "" : val.toString()))
                                        .append("&");
                            }

                            urlBuilder.append("action_data")
                                    .append("=")
                                    .append(URLEncoder.encode(requestEntity.data.toString()));

                            Request request = new Request.Builder().get().url(urlBuilder.toString()).build();

                            Response response = null;

                            try {
                                // Blocking call on the executor thread; network errors leave valid
                                // false.
                                response = ServerClient.getClient().newCall(request).execute();
                                // 返回码200视为成功
                                valid = response.code() == 200;
                            } catch (Exception ignored) {

                            } finally {
                                try {
                                    response.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        result = valid ? ActionData.ResultCode.SUCCESS : ActionData.ResultCode.INVALID;
                    }
                }

                Logger.info("Mid-End", "statist=> result? " + result.code);

                // 异常判断
                if (result.code == -2) {
                    // Code -2 drops the event without calling commit.
                    events.remove(postEvent);
                } else if (info.stateOneCode > 0 && result.code == info.stateOneCode) {
                    // A code equal to a positive stateOneCode keeps the event queued, marks it
                    // saved, stores its JSON and moves the device to state 1. Because this test
                    // comes before the 0–200 range, a configured code inside that range still
                    // counts as abnormal.
                    postEvent.saved = true;
                    deviceState.setState(1);
                    store.addRecord(jsonObject);
                } else if (info.stateTwoCode > 0 && result.code == info.stateTwoCode) {
                    // Same handling for stateTwoCode, moving the device to state 2.
                    postEvent.saved = true;
                    deviceState.setState(2);
                    store.addRecord(jsonObject);
                } else if (result.code >= 0 && result.code <= 200) {
                    // Codes 0 to 200 count as accepted: the event leaves the queue and commit runs
                    // its follow-up, such as deleting a stored record. Any other code keeps the
                    // event for the next run.
                    events.remove(postEvent);
                    postEvent.commit();
                    // 成功
                    if (TextUtils.equals("alive_normal", requestEntity.eventType)) {
                        // Only an accepted alive_normal restores the normal state.
                        deviceState.setState(0);
                    }
                }
            }

            // Runs once after recovery added events; the check is queued after this pass, when the
            // results above may have set an abnormal state.
            if (pendingFlush == 1) {
                pendingFlush = 0;
                StateCheckTask stateCheckTask = new StateCheckTask(this);
                try {
                    executor.execute(stateCheckTask);
                } catch (Exception ignored) {
                }
            }
        }

        running = false;
    }

}
