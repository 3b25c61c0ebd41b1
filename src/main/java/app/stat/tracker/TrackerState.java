/*
 * Holds the match checker, the stat reporter and the ready flag that StatistTracker reads.
 */
package app.stat.tracker;

import app.midend.MatchChecker;
import app.statistics.StatReporter;

public class TrackerState {

    public MatchChecker result;
    // 统计事件的上报者
    public StatReporter recorder;

    /**
     * 是否已就绪，就绪后入队的任务会立即交给线程池执行
     */
    public boolean ready;

}
