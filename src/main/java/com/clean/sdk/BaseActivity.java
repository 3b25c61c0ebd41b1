/*
 * onCreate calls super first and then onSafeCreate, so a subclass builds its page after the base
 * activity setup. The default hook does nothing.
 */
package com.clean.sdk;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ludashi.framework.view.NaviBar;

/**
 * 清理页面的基类: 子类在 onSafeCreate 中建页面
 */
public class BaseActivity extends FragmentActivity {
    /** 页面正在退出 */
    public boolean exiting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSafeCreate(savedInstanceState);
    }

    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
    }

    /**
     * Only sets the title on the given bar.
     */
    public void setupNaviBar(NaviBar naviBar, String title) {
        naviBar.setTitle(title);
    }
}
