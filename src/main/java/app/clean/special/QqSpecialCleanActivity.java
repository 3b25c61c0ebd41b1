package app.clean.special;

import android.text.format.Formatter;

import androidx.annotation.NonNull;

import com.clean.sdk.R;

/**
 * QQ 专清: 清理类型 1，扫描进度显示在导航栏标题后
 */
public class QqSpecialCleanActivity extends SpecialCleanActivity {

    @Override
    public int getCleanType() {
        return 1;
    }

    @Override
    public void onScanProgress(long j) {
        naviBar.setTitle(getPageConfig().title + "  " + Formatter.formatFileSize(this, j));
    }

    @NonNull
    @Override
    public PageConfig getPageConfig() {
        return new PageConfig(getString(R.string.special_clean_qq_title));
    }
}
