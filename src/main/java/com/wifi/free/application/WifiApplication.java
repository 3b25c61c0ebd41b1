/*
 * Application class that fills the shared AppContext with this context, the package, the channel,
 * the version and a device id kept across launches. It then starts the mid-end with the IPv4 and
 * IPv6 server addresses from resources and a callback that logs the match result. The ready flag
 * turns true only after that start call returns.
 */
package com.wifi.free.application;

import java.util.UUID;

import app.ads.bridge.AdConfigImpl;
import app.ads.bridge.AppBridgeImpl;
import app.core.AppContext;
import app.entry.MidEndEntry;
import app.stat.tracker.callback.ReportCallback;
import app.utils.Prefs;
import app.utils.log.Logger;
import com.wifi.wifiljb.R;

/**
 * 应用入口: 填充应用信息并启动中台
 */
public class WifiApplication extends lib.common.host.base.core.context.AppContext {

    /**
     * volatile so that threads other than the one running onCreate see the true written at its
     * end.
     */
    private static volatile boolean ready;

    public static boolean isReady() {
        return ready;
    }

    public final ReportCallback reportCallback = new ReportCallback() {
        @Override
        public void onSuccess() {
            Logger.info("WifiApplication", "mid-end matched");
        }

        @Override
        public void onFailure(String message) {
            Logger.info("WifiApplication", "mid-end channel changed to " + message);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        appBridge = new AppBridgeImpl();
        adConfig = AdConfigImpl.INSTANCE;
        // Set before the mid-end starts, because StatistDB.Holder and the createIntent helpers
        // read AppContext.context.
        AppContext.context = this;
        AppContext.appInfo.app = getPackageName();
        AppContext.appInfo.channel = getString(R.string.channel);
        // If the package lookup throws, the error is only logged and this method sets no version.
        try {
            AppContext.appInfo.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.e("WifiApplication", e);
        }
        // The first launch generates a random UUID and stores it in the da.mid-end prefs, so every
        // later launch reuses the same id.
        String deviceId = Prefs.get("sp_device_id", null, "da.mid-end");
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            Prefs.put("sp_device_id", deviceId, "da.mid-end");
        }
        AppContext.deviceIds.deviceId = deviceId;

        // Runs only after app info and device id are filled, because the mid-end's device reports
        // carry them. reportCallback receives the match outcome.
        MidEndEntry.start(getString(R.string.mid_end_server), getString(R.string.mid_end_server_v6), reportCallback);
        ready = true;
    }
}
