/*
 * onSafeCreate loads the saved whitelist and gives the helper's own list object to the adapter,
 * with a plain ListView as the whole content. finish always sets RESULT_OK with the changed flag
 * and the removed packages gathered so far. ReloadTask reloads through a weak reference and skips
 * an activity that is gone or finishing.
 */
package com.clean.sdk.whitelist;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.clean.sdk.BaseActivity;
import com.clean.sdk.whitelist.adapter.PcWhiteListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 进程清理白名单: 列出白名单，可逐条移除；离开时交回是否改动及移除的包名
 */
public class ProcessCleanWhiteListActivity extends BaseActivity {
    public static final String EXTRA_CHANGED = "whitelist_changed";
    public static final String EXTRA_REMOVED = "removed_packages";

    public boolean whitelistChanged;
    public final WhitelistHelper whitelistHelper = new WhitelistHelper();
    public final ArrayList<String> removedPackages = new ArrayList<>();
    public PcWhiteListAdapter adapter;

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        whitelistHelper.load();
        // Because the adapter gets the same list instance, a later load() changes the rows in
        // place, and notifyDataSetChanged is enough to show it.
        adapter = new PcWhiteListAdapter(this, whitelistHelper.list);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    @Override
    public void finish() {
        // The result is set before super.finish so it is delivered. An exit with no edits still
        // returns OK, with changed false and an empty removed list.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_CHANGED, whitelistChanged)
                .putStringArrayListExtra(EXTRA_REMOVED, removedPackages));
        super.finish();
    }

    /** 重新读取白名单并刷新列表 */
    public static class ReloadTask implements Runnable {
        /**
         * Weak, so a pending reload never keeps a closed activity alive.
         */
        private final WeakReference<ProcessCleanWhiteListActivity> ref;

        public ReloadTask(ProcessCleanWhiteListActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            ProcessCleanWhiteListActivity activity = ref.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.whitelistHelper.load();
            activity.adapter.notifyDataSetChanged();
        }
    }
}
