/*
 * Builds the mid-end SDK, keeps it in Holder.sdk and starts it. Calling start again replaces the
 * held instance with a new one.
 */
package app.entry;

import app.MidEndSdk;
import app.stat.tracker.callback.ReportCallback;

/**
 * 中台入口
 */
public class MidEndEntry {

    public static class Holder {
        public static MidEndSdk sdk;
    }

    public static void start(String server, String serverV6, ReportCallback callback) {
        Holder.sdk = new MidEndSdk(server, serverV6, callback);
        Holder.sdk.start();
    }
}
