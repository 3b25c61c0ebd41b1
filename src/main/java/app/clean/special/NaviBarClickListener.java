/*
 * Routes the navigation bar's back button to onBackPressed, so both back paths reach the same
 * handling.
 */
package app.clean.special;

import com.ludashi.framework.view.NaviBar;

/**
 * 导航栏返回 = 按返回键
 */
public class NaviBarClickListener implements NaviBar.OnNaviBarListener {
    public final SpecialCleanActivity activity;

    public NaviBarClickListener(SpecialCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack() {
        activity.onBackPressed();
    }
}
