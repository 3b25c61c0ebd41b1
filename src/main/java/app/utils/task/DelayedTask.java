/*
 * Wraps a Runnable into a task that keeps reposting itself on the main thread.
 */
package app.utils.task;

import app.utils.thread.MainThread;

/**
 * 重复定时任务: task 延时再次投递自身后执行给定的 Runnable；从 handler 移除 task 即停止
 */
public class DelayedTask {

    public final Runnable task;

    public DelayedTask(final long delayMs, final Runnable runnable) {
        task = new Runnable() {
            @Override
            public void run() {
                // Rescheduled before the body runs, so a throwing body still leaves the next run
                // queued, and runs start delayMs apart rather than delayMs after each one ends.
                MainThread.handler.postDelayed(this, delayMs);
                runnable.run();
            }
        };
    }
}
