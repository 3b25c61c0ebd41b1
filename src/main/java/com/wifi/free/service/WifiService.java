/*
 * Service that can be started but not bound, since onBind returns null; createIntent targets it
 * through the application context.
 */
package com.wifi.free.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.AppContext;

/**
 * wifi 服务
 */
public class WifiService extends Service {

    public static Intent createIntent() {
        return new Intent(AppContext.context, WifiService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
