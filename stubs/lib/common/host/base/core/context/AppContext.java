package lib.common.host.base.core.context;

import android.app.Application;

import lib.app.base.bridge.AppBridge;
import lib.sdk.ads.AdConfig;

/**
 * Stand-in for the host app-base library's application class: keeps the running application as
 * {@code instance}, its name, the host's main switch (off unless the host turns it on), and the app's bridges
 * that the app-base library and the ad SDK call.
 */
public class AppContext extends Application {

    public static AppContext instance;

    public String appName;

    public boolean switchOn;

    public AppBridge appBridge;

    public AdConfig adConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    public boolean isSwitchOn() {
        return switchOn;
    }
}
