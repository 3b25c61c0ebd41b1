/*
 * Runs the application end to end under Robolectric. It starts a local MidEndServer on the port
 * the app posts to and opens MainActivity. It then pumps the main looper until the mid-end's match
 * result and two stored server events arrive, and prints them. After that it calls the
 * application's ad and app-base bridges directly, writes sample files before opening
 * WxSpecialCleanActivity so its scan finds them, and seeds the whitelist before opening
 * ProcessCleanWhiteListActivity and removing one row. Each wait is bounded at 500 rounds of 10 ms,
 * so a missing result prints whatever state was reached instead of hanging.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clean.sdk.whitelist.ProcessCleanWhiteListActivity;
import com.clean.sdk.whitelist.WhitelistHelper;
import com.clean.sdk.wxqq.SpecialScanFragment;
import com.wifi.free.application.WifiApplication;
import com.wifi.free.business.main.MainActivity;
import com.wifi.wifiljb.R;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.clean.special.WxSpecialCleanActivity;
import app.entry.MidEndEntry;
import app.midend.MidEndInfo;
import app.stat.tracker.StatistTracker;
import app.utils.Prefs;
import lib.sdk.ads.data.AdInfo;
import lib.sdk.business.stat.StatManager;
import midend.server.MidEndServer;

/**
 * The run example (README): the server stand-in and the app as a launcher starts it, under Robolectric.
 * Robolectric has already created WifiApplication, which started the mid-end; this opens MainActivity,
 * lets the mid-end match this device and send its events, and prints what the screen shows and what the
 * mid-end did. Then it does the hosts' part: the ad SDK and the app-base library call the bridges that the
 * application handed them, and the clean screens are opened and used.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        // The port is read from the same string resource the application hands to the mid-end, so
        // the server listens where the app sends. Uri.getPort gives -1 when the URL names no port.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.mid_end_server)).getPort();
        MidEndServer server = MidEndServer.start(port);
        // Added before MainActivity is built, so the record already exists when the mid-end's
        // first request arrives.
        server.records.add(new MidEndServer.Record("127.0.0.1", "ks_example", 2, "promo1", "adv1", "proj1"));

        // setup() runs create, start and resume, so the window's views exist before collectTexts
        // reads them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent()).setup().get();
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        // Every entry in texts begins with a comma, so the list reads on directly after the tab
        // number.
        System.out.println("screen: tab " + activity.currentTab + texts);

        // the match timer posted by the start runs on the main looper, the match itself in the background
        MidEndInfo info = MidEndEntry.Holder.sdk.checker.newUserMatcher.info;
        // Each round runs the pending main-looper tasks, such as the posted timer, then sleeps 10
        // ms so background threads can progress. The loop treats matchType 0 as not yet matched.
        for (int i = 0; i < 500 && info.matchType == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        System.out.println("match: type " + info.matchType + ", channel " + info.channel + ", activated " + info.activateTime
                + ", project " + info.projectId);

        // The lambda hands these parameters to the tracker whenever it asks for them.
        HashMap<String, String> alive = new HashMap<>();
        alive.put("event_type", "alive_normal");
        alive.put("count", "1");
        StatistTracker.InstanceHolder.INSTANCE.enqueue(() -> alive);
        // This waits until the server has stored at least two events, again for at most 500
        // rounds.
        for (int i = 0; i < 500 && server.events.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Iterating under the list's own lock keeps it from changing mid-loop for any thread that
        // also synchronizes on it.
        synchronized (server.events) {
            for (MidEndServer.Event event : server.events) {
                System.out.println("server stored (" + event.via + "): " + event.data);
            }
        }

        // as the ad SDK
        WifiApplication app = (WifiApplication) RuntimeEnvironment.getApplication();
        // This plays the ad SDK: start first, then one show and one click for the same ad. The
        // reports printed next are whatever StatManager collected from these calls.
        app.adConfig.onStart(true);
        AdInfo ad = new AdInfo();
        ad.sdkType = 1;
        ad.adPos = "result_banner";
        ad.codeId = "code1";
        ad.index = 1;
        app.adConfig.onAdShow(ad);
        app.adConfig.onAdClick(ad);
        System.out.println("ad SDK: ready " + app.adConfig.isReady());
        // Each report is printed as its first two entries.
        for (String[] report : StatManager.getInstance().reports) {
            System.out.println("stat reported: " + report[0] + " " + report[1]);
        }

        // as the app-base library
        app.appBridge.switchTab(1);
        // Idling after switchTab lets any tab change it posts run before currentTab is read.
        ShadowLooper.idleMainLooper();
        System.out.println("app-base: tab " + activity.currentTab + ", wifi tab " + app.appBridge.isWifiTab()
                + ", wifi or find tab " + app.appBridge.isWifiOrFindTab());
        app.appBridge.openSetting(activity.getHomeFragment());
        // Robolectric records started activities instead of launching them, and
        // getNextStartedActivity takes the next recorded intent.
        System.out.println("app-base: opened " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // as the app that opens the clean screens
        File dir = app.getExternalFilesDir("clean_0");
        // Four files of 1000, 2000, 3000 and 4000 bytes land in clean_0, one for each category
        // ScanHelper.category returns: image, video, audio and, for .dat, other.
        String[] names = {"photo.jpg", "clip.mp4", "song.mp3", "notes.dat"};
        for (int i = 0; i < names.length; i++) {
            Files.write(new File(dir, names[i]).toPath(), new byte[1000 * (i + 1)]);
        }
        WxSpecialCleanActivity wx = Robolectric.buildActivity(WxSpecialCleanActivity.class).setup().get();
        SpecialScanFragment scan = (SpecialScanFragment) wx.getSupportFragmentManager().findFragmentById(com.clean.sdk.R.id.view_scan);
        // This waits until onFinish has added at least one row to the scan list.
        for (int i = 0; i < 500 && scan.listView.getChildCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        StringBuilder rows = new StringBuilder();
        collectTexts(scan.listView, rows);
        // The title carries the size suffix that onScanProgress appends to it.
        System.out.println("WeChat clean: \"" + wx.naviBar.titleView.getText() + "\", rows" + rows);

        // Three packages are stored before the activity's onSafeCreate loads them.
        Prefs.put(WhitelistHelper.KEY, "com.example.a,com.example.b,com.example.c", WhitelistHelper.SP_NAME);
        ProcessCleanWhiteListActivity whitelist = Robolectric.buildActivity(ProcessCleanWhiteListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Child 0 of the content view is the ListView set by setContentView, and its child 1 is
        // the second row, so the click removes the second package.
        ViewGroup list = (ViewGroup) whitelist.findViewById(android.R.id.content);
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).findViewById(com.clean.sdk.R.id.btn_remove).performClick();
        ShadowLooper.idleMainLooper();
        StringBuilder left = new StringBuilder();
        for (int i = 0; i < whitelist.adapter.getCount(); i++) {
            left.append(' ').append(whitelist.adapter.getItem(i).packageName);
        }
        System.out.println("whitelist left:" + left);
        // finish() builds the result intent, so it must run before the shadow reads
        // getResultIntent.
        whitelist.finish();
        Intent result = shadowOf(whitelist).getResultIntent();
        System.out.println("whitelist result: changed " + result.getBooleanExtra(ProcessCleanWhiteListActivity.EXTRA_CHANGED, false)
                + ", removed " + result.getStringArrayListExtra(ProcessCleanWhiteListActivity.EXTRA_REMOVED));
    }

    /**
     * Depth-first walk that appends each TextView's text as , "text" when the view has a visible
     * on-screen rectangle. Groups are always descended into, and visibility is checked per
     * TextView.
     */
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
