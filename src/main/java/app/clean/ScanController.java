/*
 * Screens that take over back handling implement this to end their scan and close, handing back
 * optional data.
 */
package app.clean;

import android.content.Intent;

import androidx.annotation.Nullable;

/**
 * 接管返回键的页面: 结束扫描并关闭页面，data 为交回的结果（可为空）
 */
public interface ScanController {
    void handleBack(@Nullable Intent data);
}
