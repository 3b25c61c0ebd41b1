/*
 * Static handler on the main looper; post always queues the runnable for later, even when called
 * on that thread.
 */
package app.utils.thread;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
