/*
 * Maps file category codes to drawable resource ids; subclasses fill iconMap.
 */
package app.clean.icon;

import android.util.SparseIntArray;

/**
 * 文件分类 -> 图标资源
 */
public class IconConfig {
    public final SparseIntArray iconMap = new SparseIntArray();
}
