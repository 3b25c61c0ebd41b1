/*
 * Immutable holder for one page's title string.
 */
package app.clean.special;

/**
 * 页面素材: 标题
 */
public class PageConfig {
    public final String title;

    public PageConfig(String title) {
        this.title = title;
    }
}
