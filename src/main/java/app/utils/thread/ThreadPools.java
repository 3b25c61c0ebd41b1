/*
 * A cached shared pool made at class load, plus fixed-core pools made on demand. Both kinds name
 * threads name-N from a counter per factory and mark them daemon, so they never keep the JVM
 * alive.
 */
package app.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 共享线程池（也作为 okhttp 的 dispatcher）及按名称创建的线程池
 */
public class ThreadPools {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(factory("shared"));

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static ThreadPoolExecutor createExecutor(int core, int max, String name) {
        // The queue is unbounded, so submissions queue rather than being rejected. The 60-second
        // keep-alive applies to threads above core.
        return new ThreadPoolExecutor(core, max, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), factory(name));
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // The counter starts at 1 for each factory, giving names like shared-1, shared-2.
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
