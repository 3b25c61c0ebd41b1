package lib.sdk.ads.preload;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for the ad SDK's preloader: whether preloading is on, the executor it runs on and the preload task
 * (which here only counts the preloads, as there are no ad networks to load from).
 */
public class AdPreloader {

    public static class Holder {
        public static final AdPreloader instance = new AdPreloader();
    }

    public volatile boolean preloadEnabled = true;

    public Executor executor = Executors.newSingleThreadExecutor();

    public volatile int preloadCount;

    public final Runnable preloadTask = () -> preloadCount++;
}
