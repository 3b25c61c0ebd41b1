package example;

import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wifi.free.business.main.MainActivity;
import com.wifi.wifiljb.R;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.entry.MidEndEntry;
import app.midend.MidEndInfo;
import app.stat.tracker.StatistTracker;
import midend.server.MidEndServer;

/**
 * The run example (README): the server stand-in and the app as a launcher starts it, under Robolectric.
 * Robolectric has already created WifiApplication, which started the mid-end; this opens MainActivity,
 * lets the mid-end match this device and send its events, and prints what the screen shows and what the
 * mid-end did.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.mid_end_server)).getPort();
        MidEndServer server = MidEndServer.start(port);
        server.records.add(new MidEndServer.Record("127.0.0.1", "ks_example", 2, "promo1", "adv1", "proj1"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent()).setup().get();
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: tab " + activity.currentTab + texts);

        // the match timer posted by the start runs on the main looper, the match itself in the background
        MidEndInfo info = MidEndEntry.Holder.sdk.checker.newUserMatcher.info;
        for (int i = 0; i < 500 && info.matchType == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        System.out.println("match: type " + info.matchType + ", channel " + info.channel + ", activated " + info.activateTime
                + ", project " + info.projectId);

        HashMap<String, String> alive = new HashMap<>();
        alive.put("event_type", "alive_normal");
        alive.put("count", "1");
        StatistTracker.InstanceHolder.INSTANCE.enqueue(() -> alive);
        for (int i = 0; i < 500 && server.events.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        synchronized (server.events) {
            for (MidEndServer.Event event : server.events) {
                System.out.println("server stored (" + event.via + "): " + event.data);
            }
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            out.append(", \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
