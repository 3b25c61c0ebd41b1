/*
 * Gives shared library code access to app-specific screens, resources and state through AppBridge.
 * Most methods either start an activity or look at the top activity from ActivitiesManager. They
 * act only when that activity is MainActivity, reading or changing its tab pager or currentTab.
 * The tab checks compare currentTab against the tab_wifi and tab_find keys.
 */
package app.ads.bridge

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.kwad.sdk.api.KsScene
import com.ludashi.framework.base.BaseFragment
import com.ludashi.framework.base.BaseFragmentActivity
import com.ludashi.framework.base.BaseFrameActivity
import com.wifi.free.R
import com.wifi.free.business.clean.act.MemoryBoostActivity
import com.wifi.free.business.main.MainActivity
import com.wifi.free.business.setting.SettingActivity
import com.wifi.free.service.WifiService
import com.wifi.free.view.NoScrollViewPager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.app.base.bridge.AppBridge
import lib.app.base.nav.ActivityNavigator
import lib.common.host.base.core.context.AppContext
import lib.sdk.framework.activity.ActivitiesManager
import lib.sdk.framework.log.core.LogUtil

class AppBridgeImpl: AppBridge {


    override fun getAppIcon(): Int {
        return com.wifi.wifiljb.R.mipmap.ic_launcher
    }

    override fun getMainIntent(): Intent {
        return MainActivity.createIntent()
    }

    override fun openMemoryBoost(fragment: BaseFragment) {
        fragment.startActivity(MemoryBoostActivity.createIntent())
    }

    override fun openSetting(fragment: BaseFragment) {
        ActivityNavigator.startActivity(fragment.requireActivity(), SettingActivity::class.java)
    }

    /**
     * Walks every tracked activity, not just the top one. It refreshes the home fragment only in
     * MainActivity instances whose pager is showing that fragment's index in fragmentList.
     */
    override fun refreshHomeTab() {
        for (activity in ActivitiesManager.getActivities()) {
            if (activity !is MainActivity) {
                continue
            }
            // If the home fragment is not in fragmentList, indexOf returns -1. That never equals a
            // pager position, so no refresh happens.
            if (activity.findViewById<NoScrollViewPager>(R.id.tabViewPager).currentItem ==
                activity.fragmentList.indexOf(activity.getHomeFragment())){
                try {
                    activity.getHomeFragment().refresh()
                } catch (e: Exception) {
                    // 刷新失败时忽略
                }
            }
        }

    }
    /**
     * Only the two popup banner positions map to "ad_time_popup". An empty or any other position
     * gets an empty string.
     */
    override fun getStatType(adPos: String): String {
        return if (TextUtils.isEmpty(adPos) || !(adPos == "wifi_popup_banner_out" || adPos == "wifi_popup_banner")) {
            ""
        } else {
            "ad_time_popup"
        }
    }

    override fun switchTab(tabId: Int) {
        val activity = ActivitiesManager.getTopActivity()
        if (activity is MainActivity) {
            // The pager change runs on Dispatchers.Main inside the activity's lifecycleScope, so
            // it is cancelled if the activity is destroyed first. tabId is used directly as the
            // pager index.
            activity.lifecycleScope.launch(Dispatchers.Main) {
                activity.findViewById<NoScrollViewPager>(R.id.tabViewPager).currentItem = tabId
            }
        }
    }

    /**
     * 启动wifi服务
     */
    override fun startWifiService(activity: BaseFragmentActivity?) {
        // A null activity starts nothing.
        activity?.startService(WifiService.createIntent())
    }

    /**
     *  当前页面 主页wifi页
     */
    override fun isWifiTab(): Boolean {
        val activity = ActivitiesManager.getTopActivity()
        // Gives false when the top activity is not MainActivity.
        var result = false
        if (activity is MainActivity) {
            result = "tab_wifi" == activity.currentTab
            LogUtil.log("wifiApplication", "在主页，是wifi页吗？$result")
        }
        return result
    }

    override fun isWifiOrFindTab(): Boolean {
        val activity = ActivitiesManager.getTopActivity()
        // Unlike isWifiTab, this defaults to true, so any top activity other than MainActivity
        // counts as a match.
        var result = true
        if (activity is MainActivity) {
            result =  "tab_wifi" == activity.currentTab || "tab_find" == activity.currentTab
            LogUtil.log("wifiPopup", "在主页，是wifi页或发现页吗？$result")
        }
        return result
    }

    override fun openFindTab(activity: BaseFrameActivity, scene: KsScene) {
        val bundle = Bundle()
        // The scene is passed as a Serializable extra under key_scene, alongside tag_of_index set
        // to tab_find on the same intent.
        bundle.putSerializable("key_scene", scene)
        val intent = MainActivity.createIntent()
        intent.putExtra("tag_of_index", "tab_find")
        intent.putExtras(bundle)
        activity.startActivity(intent)
    }

    override fun getAppName(): String {
        return AppContext.instance.appName
    }
}
