/*
 * Find tab page that shows a fixed label. MainActivity sets scene from the key_scene extra before
 * the pager adds the fragment, and scene stays null when the opener gave none.
 */
package com.wifi.free.business.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwad.sdk.api.KsScene;
import com.ludashi.framework.base.BaseFragment;
import com.wifi.free.R;

/**
 * 发现 tab: 内容页的场景由打开者给出
 */
public class FindFragment extends BaseFragment {

    public KsScene scene;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText(R.string.tab_find);
        return view;
    }
}
