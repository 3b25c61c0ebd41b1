/*
 * start hands the whole walk to the shared pool. Each file found adds to a running byte total and
 * posts a progress callback, and the finished map is posted when the walk returns. Every callback
 * goes through post, which checks stopped and callback again on the main thread, so reports
 * already queued are dropped once stop or destroy runs. Nothing clears stopped, so after stop a
 * later start reports nothing.
 */
package app.scan;

import android.content.Context;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.utils.thread.MainThread;
import app.utils.thread.ThreadPools;

/**
 * 专清扫描: 在工作线程中遍历该清理类型的目录（应用外部文件目录下的 clean_<类型>），按扩展名分类；
 * 进度与结果回到主线程。stop() 停止遍历，destroy() 之后不再回调。
 */
public class ScanHelper {
    /**
     * Category codes, also used as keys in the found map and in IconConfig.iconMap.
     */
    public static final int CAT_OTHER = 0;
    public static final int CAT_IMAGE = 1;
    public static final int CAT_VIDEO = 2;
    public static final int CAT_AUDIO = 3;

    public interface Callback {
        /** @param size 已扫到的文件总大小 */
        void onProgress(long size);

        void onFinish(SparseArray<List<File>> found);
    }

    public final int cleanType;
    public final File folder;
    /**
     * Volatile because the main thread writes these while the worker and posted runnables read
     * them.
     */
    private volatile boolean stopped;
    private volatile Callback callback;
    /**
     * Running byte total, touched only inside walk.
     */
    private long size;

    public ScanHelper(Context context, int cleanType) {
        this.cleanType = cleanType;
        // getExternalFilesDir can return null when external storage is unavailable; walk treats a
        // null folder as empty.
        this.folder = context.getExternalFilesDir("clean_" + cleanType);
    }

    public void start(Callback cb) {
        callback = cb;
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The worker fills this map, and the main thread receives it only after walk has
                // returned.
                final SparseArray<List<File>> found = new SparseArray<>();
                walk(folder, found);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // callback is read when the runnable runs, just after post confirmed it is
                        // non-null.
                        callback.onFinish(found);
                    }
                });
            }
        });
    }

    public void stop() {
        stopped = true;
    }

    public void destroy() {
        stopped = true;
        callback = null;
    }

    private void walk(File dir, SparseArray<List<File>> found) {
        // listFiles returns null for a non-directory or an I/O error, and either case ends this
        // branch quietly.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Checked before every entry, including before descending, so a stop takes effect
            // within one file.
            if (stopped) {
                return;
            }
            if (file.isDirectory()) {
                walk(file, found);
                continue;
            }
            int category = category(file.getName());
            List<File> list = found.get(category);
            if (list == null) {
                list = new ArrayList<>();
                found.put(category, list);
            }
            list.add(file);
            size += file.length();
            // Each progress report carries the total at its own file. For example, files of 1000,
            // 2000 and 3000 bytes report 1000, 3000, then 6000, in whatever order listFiles
            // returns them.
            final long now = size;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(now);
                }
            });
        }
    }

    private void post(final Runnable report) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                // 已停止或已销毁后不再回调
                if (!stopped && callback != null) {
                    report.run();
                }
            }
        });
    }

    static int category(String name) {
        // With no dot, lastIndexOf gives -1, so the whole name is taken as the extension. Upper
        // case such as clip.MP4 maps to video, and a.tar.gz yields gz. The ROOT locale keeps
        // lower-casing independent of the device language.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg": case "jpeg": case "png": case "gif": case "webp":
                return CAT_IMAGE;
            case "mp4": case "3gp": case "mkv": case "mov":
                return CAT_VIDEO;
            case "mp3": case "amr": case "aac": case "m4a": case "silk":
                return CAT_AUDIO;
            default:
                return CAT_OTHER;
        }
    }
}
