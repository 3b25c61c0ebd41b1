/*
 * Front door for statistics collection. enqueue wraps a params provider in a task and queues it on
 * the current reporter, starting the reporter on its executor when the state is ready and the
 * reporter is idle. loadResult rechecks the new-user match at most every ten minutes and returns
 * its match type. Both read state once; while it is null, enqueue drops the task and loadResult
 * returns an empty result.
 */
package app.stat.tracker;

import androidx.annotation.WorkerThread;

import app.stat.tracker.callback.ParamsProvider;
import app.stat.tracker.callback.TrackResult;
import app.midend.MatchChecker;
import app.midend.MidEndInfo;
import app.statistics.StatReporter;
import app.stat.tracker.statistics.StatTask;

/**
 * 数据收集类的门面对象，所有的收集行为通过本来进行
 */
public class StatistTracker {

    /**
     * 收集和检测的核心对象
     */
    public TrackerState state;

    /**
     * 将任务加入队列；已就绪且未在运行时交给线程池执行
     *
     * @param paramsProvider 任务的参数提供者
     */
    public void enqueue(final ParamsProvider paramsProvider) {
        // Read once so a concurrent change of state cannot mix two states within one call.
        TrackerState current = state;
        if (current != null) {
            StatReporter reporter = current.recorder;
            boolean ready = current.ready;
            StatTask task = new StatTask(paramsProvider, reporter.store);
            reporter.events.add(task);
            // The task stays queued in every case; execution is only started when the reporter is
            // idle and the state is ready.
            if (!reporter.running && ready) {
                // Any error from execute is swallowed, and the task remains in the events queue.
                try {
                    reporter.executor.execute(reporter);
                } catch (Throwable ignore) {
                }
            }
        }
    }

    @WorkerThread
    public TrackResult loadResult() {
        TrackerState current = state;
        if (current == null) {
            return new TrackResult();
        }
        //Mid-End数据收集
        MatchChecker checker = current.result;
        boolean needCheck;
        // 未匹配且距上次检测已满10分钟才重新检测
        synchronized (MatchChecker.class) {
            needCheck = !checker.newUserMatcher.isValid()
                    && System.currentTimeMillis() - checker.startTime >= 600000L;
            if (needCheck) {
                checker.startTime = System.currentTimeMillis();
            }
        }
        if (needCheck) {
            checker.checkMatch("_match", true);
        }

        MidEndInfo info = checker.newUserMatcher.info;
        // Only the match type is kept in the result's code.
        return new TrackResult(info.activateTime, info.matchType,
                info.projectId, info.channel, info.promotionId);
    }

    /**
     * INSTANCE is created when InstanceHolder is first used, and JVM class initialization makes it
     * a single instance.
     */
    public static class InstanceHolder {
        public static final StatistTracker INSTANCE = new StatistTracker();
    }

}
