/*
 * Hands a task either to the main-thread handler or to the shared cached pool, and returns at once
 * in both cases.
 */
package app.framework.thread;

import app.utils.thread.MainThread;
import app.utils.thread.ThreadPools;

/**
 * 任务执行: ui 为 true 时投递到主线程，否则在共享线程池中执行
 */
public class TaskRunner {

    public static void run(Runnable task, boolean ui) {
        if (ui) {
            MainThread.post(task);
        } else {
            ThreadPools.getExecutor().execute(task);
        }
    }
}
