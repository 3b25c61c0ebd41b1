/*
 * Fills icons for the three media categories only. A lookup for any other key with
 * SparseIntArray.get returns 0 unless the caller gives another default.
 */
package app.clean.icon;

import com.clean.sdk.R;

import app.scan.ScanHelper;

/**
 * 默认图标: 图片、视频、音频各一个，其他分类用通用文件图标
 */
public class DefaultIconConfig extends IconConfig {
    public DefaultIconConfig() {
        iconMap.put(ScanHelper.CAT_IMAGE, R.drawable.vq_ic_cat_image);
        iconMap.put(ScanHelper.CAT_VIDEO, R.drawable.vq_ic_cat_video);
        iconMap.put(ScanHelper.CAT_AUDIO, R.drawable.vq_ic_cat_audio);
    }
}
