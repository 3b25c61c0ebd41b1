package com.ludashi.framework.base;

import android.os.Bundle;

/**
 * Stand-in for the framework's frame activity: its subclasses build their screen in onSafeCreate.
 */
public class BaseFrameActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSafeCreate(savedInstanceState);
    }

    protected void onSafeCreate(Bundle savedInstanceState) {
    }
}
