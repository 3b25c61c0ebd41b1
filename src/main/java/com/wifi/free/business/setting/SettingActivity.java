/*
 * Settings screen that shows only a text view with its title, set up in the base class's
 * onSafeCreate hook.
 */
package com.wifi.free.business.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.ludashi.framework.base.BaseFrameActivity;
import com.wifi.free.R;

/**
 * 设置页
 */
public class SettingActivity extends BaseFrameActivity {

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        TextView view = new TextView(this);
        view.setText(R.string.setting);
        setContentView(view);
    }
}
