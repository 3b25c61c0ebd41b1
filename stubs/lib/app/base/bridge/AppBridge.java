package lib.app.base.bridge;

import android.content.Intent;

import com.kwad.sdk.api.KsScene;
import com.ludashi.framework.base.BaseFragment;
import com.ludashi.framework.base.BaseFragmentActivity;
import com.ludashi.framework.base.BaseFrameActivity;

/**
 * Stand-in for the app-base library's bridge interface, which the app implements: its icon, name and main
 * screen, navigation to its screens, and what its main screen's tabs show.
 */
public interface AppBridge {

    int getAppIcon();

    String getAppName();

    Intent getMainIntent();

    void openMemoryBoost(BaseFragment fragment);

    void openSetting(BaseFragment fragment);

    void openFindTab(BaseFrameActivity activity, KsScene scene);

    void startWifiService(BaseFragmentActivity activity);

    void refreshHomeTab();

    void switchTab(int tabId);

    boolean isWifiTab();

    boolean isWifiOrFindTab();

    String getStatType(String adPos);
}
