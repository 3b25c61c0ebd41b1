/*
 * Decides whether this install has been matched as a new user. checkMatch first makes sure both
 * IPv4 and IPv6 addresses are cached, starting the missing fetches in parallel and waiting on a
 * latch. When the caller is active or the stored info is invalid, it then posts a new_user request
 * and reads the matcher's validity. The timer task calls onTimer, which stops it once matched or
 * after more than 120000 ms since lastCheckTime, and otherwise runs checkMatch on a pool thread.
 * pendingCount together with wait/notifyAll on this instance staggers overlapping checks.
 */
package app.midend;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import app.report.ReportState;
import net.jalriro.ServerClient;
import app.utils.log.Logger;
import app.utils.thread.MainThread;
import app.utils.thread.ThreadPools;
import app.utils.task.DelayedTask;

public class MatchChecker {
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    public final DelayedTask timer;
    public final NewUserMatcher newUserMatcher;
    public final IpResolver resolver;
    public long startTime;
    public long lastCheckTime;

    public final void cancelTimer() {
        // Removes the same runnable the constructor gave the timer, so only this checker's pending
        // run is dropped.
        MainThread.handler.removeCallbacks(timer.task);
        Logger.d("Mid-End", "timer=> check match cancel");
    }

    public final boolean checkMatch(String from, boolean active) {
        // The first caller gets 1 and goes on; a concurrent second caller gets 2 and waits up to
        // 3000 ms, or until a finishing call's notifyAll, then proceeds without further exclusion.
        int pre = pendingCount.incrementAndGet();
        if (pre > 1) {
            synchronized (this) {
                try {
                    wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        boolean res;
        if (resolver.ipCache.ipv4 == null || !resolver.ipCache.hasIpv6()) {
            // 每个请求发起获取，然后等待
            CountDownLatch latch = new CountDownLatch(2);

            // Each address already cached counts down at once, so the await waits only for fetches
            // actually started; e.g. ipv4 cached and ipv6 missing leaves one count for the ipv6
            // callback.
            if (resolver.ipCache.ipv4 != null) {
                latch.countDown();
            } else {
                ServerClient.postModuleAsync(ReportState.ipv4Config, new IpResolver.IpFetchCallback(false, resolver, latch));
            }
            if (resolver.ipCache.hasIpv6()) {
                latch.countDown();
            } else {
                ServerClient.postModuleAsync(ReportState.ipv6Config, new IpResolver.IpFetchCallback(true, resolver, latch));
            }
            try {
                // Blocks with no timeout until both counts are gone; an interrupt is only printed
                // and the cache is re-read anyway.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            IpAddressCache ipCache = resolver.ipCache;
            // The result is re-read from the cache, which the callbacks filled on their own
            // threads.
            res = ipCache.ipv4 != null && ipCache.hasIpv6();
        } else {
            res = true;
        }
        if (!res) {
            Logger.d("Mid-End", String.format(Locale.CHINA, "timer=> check match %s fail get ip", from));
        } else {
            // If the caller is passive and the stored info is already valid, res stays true from
            // the IP step without any request.
            if (active || !newUserMatcher.info.isValid()) {
                if (newUserMatcher.isValid()) {
                    res = true;
                } else {
                    NewUserMatcher.NewUserCallback callback = newUserMatcher.new NewUserCallback();
                    // Synchronous post; the new_user object is pulled from the reply and handed to
                    // the callback by hand, and a null reply leaves the stored info unchanged.
                    JSONObject data = ServerClient.postModule(null, ReportState.ipv4Config, callback);
                    if (data != null) {
                        JSONObject newUser = data.optJSONObject("new_user");
                        callback.onResult(newUser != null, newUser);
                    }
                    res = newUserMatcher.isValid();
                }
            }
            Logger.d("Mid-End", "timer=> check match suc?" + res);
        }
        // Decrement and notifyAll run on both the failure and success paths, so a waiting caller
        // is always woken.
        pendingCount.decrementAndGet();
        synchronized (this) {
            notifyAll();
        }
        return res;
    }

    public MatchChecker(IpResolver resolver, NewUserMatcher newUserMatcher) {
        this.resolver = resolver;
        this.newUserMatcher = newUserMatcher;
        timer = new DelayedTask(10000L, new Runnable() {
            @Override
            public void run() {
                onTimer();
            }
        });
    }

    /**
     * 定时检查：已匹配或超过检查期限时取消定时器，否则在后台发起一次匹配
     *
     * @return 是否已取消定时器
     */
    public boolean onTimer() {
        // The same test is repeated on the pool thread, because a match or the deadline may arrive
        // between scheduling and running.
        if (newUserMatcher.isValid() || System.currentTimeMillis() - lastCheckTime > 120000L) {
            cancelTimer();
            return true;
        }
        Executor executor = ThreadPools.getExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean cancel;
                synchronized (MatchChecker.class) {
                    cancel = newUserMatcher.isValid() || System.currentTimeMillis() - lastCheckTime > 120000L;
                }
                if (cancel) {
                    cancelTimer();
                    return;
                }
                boolean res = checkMatch("_trig", true);
                if (res) {
                    cancelTimer();
                }
            }
        });
        return false;
    }

}
