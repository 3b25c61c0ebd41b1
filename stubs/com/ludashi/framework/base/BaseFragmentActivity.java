package com.ludashi.framework.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import lib.sdk.framework.activity.ActivitiesManager;

/**
 * Stand-in for the framework's base activity (an AndroidX FragmentActivity): registers itself with
 * ActivitiesManager while it lives.
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitiesManager.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivitiesManager.add(this);
    }

    @Override
    protected void onDestroy() {
        ActivitiesManager.remove(this);
        super.onDestroy();
    }
}
