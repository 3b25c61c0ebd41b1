/*
 * The in-memory list is the working copy. load replaces it from the stored string, remove edits
 * only memory, and save writes the package names back joined by commas.
 */
package com.clean.sdk.whitelist;

import android.text.TextUtils;

import com.qihoo.cleandroid.sdk.i.whitelist.WhitelistInfo;

import java.util.ArrayList;
import java.util.List;

import app.utils.Prefs;

/**
 * 进程清理白名单: 包名以逗号分隔存于 SharedPreferences
 */
public class WhitelistHelper {
    public static final String SP_NAME = "process_clean_whitelist";
    public static final String KEY = "packages";

    public final List<WhitelistInfo> list = new ArrayList<>();

    public void load() {
        list.clear();
        String saved = Prefs.get(KEY, "", SP_NAME);
        // TextUtils.split returns an empty array for an empty string, so no saved value gives an
        // empty list. "a,,b" gives three entries, the middle one empty.
        for (String name : TextUtils.split(saved, ",")) {
            list.add(new WhitelistInfo(name));
        }
    }

    public void remove(WhitelistInfo info) {
        // List.remove drops the first element equal to info, and nothing is persisted until save.
        list.remove(info);
    }

    public void save() {
        List<String> names = new ArrayList<>();
        for (WhitelistInfo info : list) {
            names.add(info.packageName);
        }
        Prefs.put(KEY, TextUtils.join(",", names), SP_NAME);
    }
}
