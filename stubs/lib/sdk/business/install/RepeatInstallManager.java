package lib.sdk.business.install;

/**
 * Stand-in for the business SDK's repeat-install manager: its switch, the new-user shield time, the installs
 * left today, the last install time and the interval between installs; a request uses up one install.
 */
public class RepeatInstallManager {

    public static class Holder {
        public static final RepeatInstallManager instance = new RepeatInstallManager();
    }

    public volatile boolean switchOn;

    public volatile long shieldTime;

    public volatile int remainingCount;

    public volatile long lastInstallTime;

    public volatile long interval;

    public volatile int requestCount;

    public synchronized void requestInstall(boolean auto) {
        requestCount++;
        remainingCount--;
        lastInstallTime = System.currentTimeMillis();
    }
}
