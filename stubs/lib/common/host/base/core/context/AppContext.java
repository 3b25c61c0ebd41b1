package lib.common.host.base.core.context;

import android.app.Application;

/**
 * Stand-in for the host app-base library's application class: keeps the running application as
 * {@code instance}, its name, and the host's main switch (off unless the host turns it on).
 */
public class AppContext extends Application {

    public static AppContext instance;

    public String appName;

    public boolean switchOn;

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
