/*
 * Robolectric tests for the remove button in the process-clean whitelist. The whitelist is seeded
 * as a comma-separated package string in prefs. A click inside ProcessCleanWhiteListActivity must
 * show a toast, save the shorter list, reload the adapter and report the removal in the result
 * intent. A click from an adapter built on another context must change nothing.
 */
package app.clean.process.whitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import com.clean.sdk.R;
import com.clean.sdk.whitelist.ProcessCleanWhiteListActivity;
import com.clean.sdk.whitelist.WhitelistHelper;
import com.clean.sdk.whitelist.adapter.PcWhiteListAdapter;
import com.qihoo.cleandroid.sdk.i.whitelist.WhitelistInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.utils.Prefs;

@RunWith(RobolectricTestRunner.class)
public class RemoveWhitelistClickListenerTest {

    private static String saved() {
        return Prefs.get(WhitelistHelper.KEY, "", WhitelistHelper.SP_NAME);
    }

    @Test
    public void removeSavesToastsReloadsAndHandsBackTheChange() {
        // Two packages are stored, so the activity loads two rows in stored order, and row 1 is
        // com.b.
        Prefs.put(WhitelistHelper.KEY, "com.a,com.b", WhitelistHelper.SP_NAME);
        ProcessCleanWhiteListActivity activity = Robolectric.buildActivity(ProcessCleanWhiteListActivity.class).setup().get();
        assertEquals(2, activity.adapter.getCount());
        WhitelistInfo kept = activity.adapter.getItem(1);

        // Clicks remove on a newly inflated view for row 0; idling the main looper lets posted
        // work finish before the checks.
        activity.adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.btn_remove).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.processCleanWhiteListRemove), ShadowToast.getTextOfLatestToast());
        // Only com.b is left in the stored string.
        assertEquals("com.b", saved());
        assertEquals(1, activity.adapter.getCount());
        // reloaded from the store: a new entry for the same package
        assertNotSame(kept, activity.adapter.getItem(0));
        assertEquals("com.b", activity.adapter.getItem(0).packageName);

        // finish delivers the result: the changed flag and the list of removed packages, here just
        // com.a.
        activity.finish();
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra(ProcessCleanWhiteListActivity.EXTRA_CHANGED, false));
        assertEquals(Collections.singletonList("com.a"),
                result.getStringArrayListExtra(ProcessCleanWhiteListActivity.EXTRA_REMOVED));
    }

    @Test
    public void clickFromAnotherContextDoesNothing() {
        Prefs.put(WhitelistHelper.KEY, "com.a", WhitelistHelper.SP_NAME);
        List<WhitelistInfo> list = new ArrayList<>(Collections.singletonList(new WhitelistInfo("com.a")));
        // The adapter is built on the application context rather than the whitelist activity, and
        // getView gets a null parent.
        PcWhiteListAdapter adapter = new PcWhiteListAdapter(RuntimeEnvironment.getApplication(), list);

        adapter.getView(0, null, null).findViewById(R.id.btn_remove).performClick();
        ShadowLooper.idleMainLooper();

        // No toast, and both the list and the stored string are unchanged.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(1, list.size());
        assertEquals("com.a", saved());
    }
}
