/*
 * Variant of WxSpecialCleanActivity that reports clean type 1 and its own title, and inherits the
 * progress display in the title.
 */
package app.clean.special;

import androidx.annotation.NonNull;

import com.clean.sdk.R;

/**
 * QQ 专清: 清理类型 1，进度显示同微信专清
 */
public class QqSpecialCleanActivity extends WxSpecialCleanActivity {

    @Override
    public int getCleanType() {
        return 1;
    }

    @NonNull
    @Override
    public PageConfig getPageConfig() {
        return new PageConfig(getString(R.string.special_clean_qq_title));
    }
}
