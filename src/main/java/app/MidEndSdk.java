/*
 * Builds and starts the mid-end. The constructor points the static report settings in ReportState
 * at the given servers and shares one IpResolver between the MatchChecker and its NewUserMatcher.
 * start() then installs the checker and reporter as the StatistTracker state, posts the checker's
 * timer task to the main thread and runs the reporter on its executor. The constructor has to run
 * first, as MidEndEntry does.
 */
package app;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.midend.IpResolver;
import app.midend.MatchChecker;
import app.midend.NewUserMatcher;
import app.report.DeviceReportBase;
import app.report.ReportState;
import app.stat.tracker.StatistTracker;
import app.stat.tracker.TrackerState;
import app.stat.tracker.callback.ReportCallback;
import app.statistics.ProcessStartEvent;
import app.statistics.StatReporter;
import app.utils.Prefs;
import app.utils.thread.MainThread;

/**
 * 中台: 组装匹配检查、上报者和各服务配置并启动
 */
public class MidEndSdk {

    public final MatchChecker checker;
    public final StatReporter reporter;

    /**
     * @param server   服务器 IPv4 地址，如 http://127.0.0.1:8080
     * @param serverV6 服务器 IPv6 地址，如 http://[::1]:8080
     */
    public MidEndSdk(String server, String serverV6, ReportCallback callback) {
        // The %s is left for a signature to be filled in later. Only the device-config report uses
        // the IPv6 base; channel reset and stat URLs use the IPv4 one.
        ReportState.ipv4Config = new DeviceReportBase.DeviceConfigReport(server + "/mid_end/post?sign=%s");
        ReportState.ipv6Config = new DeviceReportBase.DeviceConfigReport(serverV6 + "/mid_end/post?sign=%s");
        ReportState.channelOnlyConfig = new DeviceReportBase.ChannelResetReport(server + "/mid_end/post?sign=%s");
        ReportState.statUrlPrefix = server + "/mid_end/stat?";

        IpResolver resolver = new IpResolver();
        checker = new MatchChecker(resolver, new NewUserMatcher(resolver, callback));
        reporter = new StatReporter(checker, null);
    }

    public void start() {
        TrackerState state = new TrackerState();
        state.result = checker;
        state.recorder = reporter;
        // The state is fully filled before one assignment publishes it, so the tracker never sees
        // a half-built state.
        state.ready = true;
        StatistTracker.InstanceHolder.INSTANCE.state = state;

        // The check time is stamped before the timer task is posted, so the first timed check
        // measures from this start.
        checker.lastCheckTime = System.currentTimeMillis();
        MainThread.post(checker.timer.task);

        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        // The stored date defaults to empty, so a missing entry never equals today and a
        // ProcessStartEvent is queued.
        if (!today.equals(Prefs.get("sp_process_start_date", "", "da.mid-end"))) {
            reporter.events.add(new ProcessStartEvent());
        }
        // The reporter runs after the event is queued, so it sees that event.
        reporter.executor.execute(reporter);
    }
}
