/*
 * Main screen that holds the WiFi and Find tabs as fragments in a pager that cannot be swiped.
 * onSafeCreate builds the fragments, hands the scene extra to the Find tab and keeps currentTab in
 * step with the selected page. It also opens the tab named by the tag_of_index extra. fragmentList
 * always points at the fragments the pager really shows, so getHomeFragment returns the live one.
 */
package com.wifi.free.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.kwad.sdk.api.KsScene;
import com.ludashi.framework.base.BaseFrameActivity;
import com.wifi.free.R;
import com.wifi.free.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.AppContext;

/**
 * 主页: 每个 tab 一个 fragment, 放在不可滑动的 ViewPager 中
 */
public class MainActivity extends BaseFrameActivity {

    public static final String TAB_WIFI = "tab_wifi";
    public static final String TAB_FIND = "tab_find";

    /**
     * Tab names in page order; the index of a name in this list is its pager position.
     */
    private static final List<String> TABS = Arrays.asList(TAB_WIFI, TAB_FIND);

    /**
     * Position i holds the fragment for TABS entry i. After the activity is recreated, the adapter
     * swaps these entries for the restored fragments.
     */
    public final List<Fragment> fragmentList = new ArrayList<>();

    /** 当前显示的 tab, 跟随 ViewPager */
    public String currentTab = TAB_WIFI;

    public static Intent createIntent() {
        return new Intent(AppContext.context, MainActivity.class);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        FindFragment findFragment = new FindFragment();
        // Null when the opener passed no scene.
        findFragment.scene = (KsScene) intent.getSerializableExtra("key_scene");
        fragmentList.add(new HomeFragment());
        fragmentList.add(findFragment);

        NoScrollViewPager viewPager = findViewById(R.id.tabViewPager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the fragment on the shown page is
        // resumed; the other page stays started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // 重建时沿用恢复的 fragment
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                // Without this, after recreation the list would hold the new unattached fragments
                // while the pager shows the restored ones, and getHomeFragment would return a
                // fragment with no view.
                fragmentList.set(position, fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires only on a page change, so currentTab keeps its TAB_WIFI start value until
                // the first switch.
                currentTab = TABS.get(position);
            }
        });
        // indexOf returns -1 for a missing or unknown extra. Index 0 is already the first page, so
        // only a positive index switches, without animation; tab_find gives 1.
        int index = TABS.indexOf(intent.getStringExtra("tag_of_index"));
        if (index > 0) {
            viewPager.setCurrentItem(index, false);
        }
    }

    public HomeFragment getHomeFragment() {
        // Looks up the position of TAB_WIFI, which is 0. The cast holds because onSafeCreate puts
        // a HomeFragment there.
        return (HomeFragment) fragmentList.get(TABS.indexOf(TAB_WIFI));
    }
}
