/*
 * Robolectric tests for WxSpecialCleanActivity and QqSpecialCleanActivity. They cover scanning the
 * clean-type folder and listing the files by category with the found size in the title, picking
 * category icons per screen, and closing from the back button. Icon settings live in static
 * AppContext fields, so they are cleared after each test.
 */
package app.clean.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.Formatter;

import com.clean.sdk.R;
import com.clean.sdk.wxqq.SpecialScanFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import app.clean.icon.IconConfig;
import app.core.AppContext;
import app.scan.ScanHelper;

@RunWith(RobolectricTestRunner.class)
public class SpecialCleanActivityTest {

    @After
    public void resetIcons() {
        AppContext.primaryIconConfig = null;
        AppContext.secondaryIconConfig = null;
        AppContext.primaryIconFactory = null;
        AppContext.secondaryIconFactory = null;
    }

    /**
     * Writes size zero bytes, creating parent folders first, so the scan sees files of a known
     * length.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
    }

    @Test
    public void scansTheCleanTypeFolderAndListsByCategory() throws Exception {
        // The WX screen's folder gets three files of 10, 20 and 5 bytes, one in a subfolder and
        // one with an upper-case extension. The 7-byte file under clean_1 must not be counted, so
        // the total is 35.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("clean_0");
        write(new File(dir, "a.jpg"), 10);
        write(new File(dir, "sub/b.MP4"), 20);
        write(new File(dir, "c.dat"), 5);
        write(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("clean_1"), "d.jpg"), 7);

        WxSpecialCleanActivity activity = Robolectric.buildActivity(WxSpecialCleanActivity.class).setup().get();
        SpecialScanFragment fragment =
                (SpecialScanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.view_scan);
        // The scan runs off the main thread. The loop polls up to 300 times, 10 ms apart (about 3
        // s), and idles the main looper so results reach the list.
        for (int i = 0; i < 300 && fragment.listView.getChildCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        // Three category rows, each tagged with its position.
        assertEquals(3, fragment.listView.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(i, fragment.listView.getChildAt(i).getTag());
        }
        // progress: all bytes found, shown after the page title
        assertEquals(activity.getString(R.string.special_clean_wx_title) + "  " + Formatter.formatFileSize(activity, 35),
                activity.naviBar.titleView.getText().toString());
    }

    @Test
    public void iconsFollowCleanTypeAndFactoryWithFileIconForUnknown() {
        // The secondary factory supplies a config that maps images to the audio drawable. Only the
        // QQ screen picks it up; the WX screen keeps its default image icon.
        final IconConfig custom = new IconConfig();
        custom.iconMap.put(ScanHelper.CAT_IMAGE, R.drawable.vq_ic_cat_audio);
        AppContext.secondaryIconFactory = () -> custom;
        SpecialCleanActivity wx = Robolectric.buildActivity(WxSpecialCleanActivity.class).setup().get();
        SpecialCleanActivity qq = Robolectric.buildActivity(QqSpecialCleanActivity.class).setup().get();

        assertEquals(R.drawable.vq_ic_cat_image, wx.getFileIcon(ScanHelper.CAT_IMAGE));
        // Categories with no entry, such as other on WX and video in QQ's custom map, fall back to
        // the file icon.
        assertEquals(R.drawable.vq_ic_cat_file, wx.getFileIcon(ScanHelper.CAT_OTHER));
        assertEquals(R.drawable.vq_ic_cat_audio, qq.getFileIcon(ScanHelper.CAT_IMAGE));
        assertEquals(R.drawable.vq_ic_cat_file, qq.getFileIcon(ScanHelper.CAT_VIDEO));
    }

    @Test
    public void backOnTheBarEndsScanAndScreen() {
        QqSpecialCleanActivity activity = Robolectric.buildActivity(QqSpecialCleanActivity.class).setup().get();

        // Back on the navigation bar finishes the screen, marks it exiting and drops the scan
        // helper.
        activity.naviBar.backView.performClick();

        assertTrue(activity.isFinishing());
        assertTrue(activity.exiting);
        assertNull(activity.scanHelper);
    }
}
