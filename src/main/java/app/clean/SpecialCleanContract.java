/*
 * Calls a scan fragment makes on its host: clean type, progress bytes and category icon.
 */
package app.clean;

/**
 * 扫描页面对所在 activity 的调用
 */
public interface SpecialCleanContract {
    int getCleanType();

    void onScanProgress(long size);

    int getFileIcon(int category);
}
