package lib.sdk.framework.log.core;

import android.util.Log;

/**
 * Stand-in for the framework's logger: writes to android.util.Log.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
