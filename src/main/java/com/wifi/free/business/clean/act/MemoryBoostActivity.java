/*
 * Memory boost screen whose only content is a text view with its title. createIntent targets it
 * through the shared AppContext.context, which must be set first.
 */
package com.wifi.free.business.clean.act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ludashi.framework.base.BaseFrameActivity;
import com.wifi.free.R;

import app.core.AppContext;

/**
 * 内存加速页
 */
public class MemoryBoostActivity extends BaseFrameActivity {

    public static Intent createIntent() {
        return new Intent(AppContext.context, MemoryBoostActivity.class);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        TextView view = new TextView(this);
        view.setText(R.string.memory_boost);
        setContentView(view);
    }
}
