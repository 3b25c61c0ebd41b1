/*
 * WiFi tab page that shows whether WiFi is switched on. The text is set when the view is created
 * and again on each call to refresh.
 */
package com.wifi.free.business.main;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ludashi.framework.base.BaseFragment;
import com.wifi.free.R;

/**
 * wifi tab: 显示 wifi 是否打开
 */
public class HomeFragment extends BaseFragment {

    private TextView stateView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stateView = new TextView(inflater.getContext());
        refresh();
        return stateView;
    }

    /**
     * Reads the state from the application-context WifiManager. Call it only after onCreateView,
     * because stateView is null before then, and only while the fragment is attached, because
     * requireContext throws otherwise.
     */
    public void refresh() {
        WifiManager wifiManager = (WifiManager) requireContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        stateView.setText(wifiManager.isWifiEnabled() ? R.string.tab_wifi_on : R.string.tab_wifi_off);
    }
}
