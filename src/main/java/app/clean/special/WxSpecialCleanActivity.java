/*
 * Host screen for clean type 0 whose scan progress rewrites the navigation bar title.
 */
package app.clean.special;

import android.text.format.Formatter;

import androidx.annotation.NonNull;

import com.clean.sdk.R;

/**
 * 微信专清: 清理类型 0，扫描进度显示在导航栏标题后
 */
public class WxSpecialCleanActivity extends SpecialCleanActivity {

    @Override
    public int getCleanType() {
        return 0;
    }

    @Override
    public void onScanProgress(long size) {
        // Each call builds a fresh base title, so the suffix replaces the previous one rather than
        // piling up: title, two spaces, then the byte total as formatFileSize renders it.
        naviBar.setTitle(getPageConfig().title + "  " + Formatter.formatFileSize(this, size));
    }

    @NonNull
    @Override
    public PageConfig getPageConfig() {
        return new PageConfig(getString(R.string.special_clean_wx_title));
    }
}
