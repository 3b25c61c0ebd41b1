/*
 * Base for server endpoints, holding the URL format and leaving the validity check to subclasses,
 * plus building the device info object that requests carry. buildBaseInfo caches the stable fields
 * as a JSON string on first use and parses a fresh copy on each call before adding the OAID.
 * Callers may therefore modify the result, and an OAID that becomes available later still appears.
 */
package net.jalriro;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.core.AppContext;
import app.utils.DeviceIds;
import app.utils.log.Logger;

import com.ludashi.function.msa.OaidHelper;

import org.json.JSONObject;

/**
 * 服务配置,抽象类，可继承本类实现自定义服务配置
 */
public abstract class ServerConfig {

    /**
     * url格式
     */
    public String urlFormat;

    public ServerConfig(String urlFormat) {
        this.urlFormat = urlFormat;
    }

    /**
     * 是否有效
     */
    public abstract boolean isValid();

    // 缓存的设备信息(不含oaid)
    public static String cachedBaseInfo;

    /**
     * 设备信息
     */
    public static JSONObject buildBaseInfo() {
        // Returns null if anything below throws, so callers must handle null.
        JSONObject ret = null;
        try {
            // After the first success these fields come from the cache, so later changes to them
            // are not seen.
            if (TextUtils.isEmpty(cachedBaseInfo)) {
                ret = new JSONObject();

                ret.put("app", AppContext.appInfo.app);
                ret.put("channel", AppContext.appInfo.channel);
                ret.put("device_id", AppContext.deviceIds.deviceId);
                DeviceIds deviceIds = AppContext.deviceIds;
                // The Android ID is read from Settings.Secure once and kept on DeviceIds; a failed
                // read stores an empty string, so it is not retried.
                if (deviceIds.androidId == null) {
                    String androidId = "";
                    try {
                        androidId = Settings.Secure.getString(AppContext.context.getContentResolver(), "android_id");
                    } catch (Throwable ignored) {
                    }
                    deviceIds.androidId = androidId;
                }
                ret.put("android_id", deviceIds.androidId);
                ret.put("model", Build.MODEL);
                ret.put("brand", Build.BRAND);
                ret.put("appver", AppContext.appInfo.version);
                ret.put("osver", Build.VERSION.SDK_INT);
                ret.put("", 2);

                // Cached as text so that each call below parses an independent object.
                cachedBaseInfo = ret.toString();
            }

            ret = new JSONObject(cachedBaseInfo);
            DeviceIds deviceIds = AppContext.deviceIds;
            // The OAID is fetched only while an OAID callback is registered, and once found it is
            // kept on DeviceIds; until then an empty string is sent.
            if (deviceIds.oaid == null && AppContext.oaidCallback != null) {
                deviceIds.oaid = OaidHelper.getInstance().getOaid();
            }
            ret.put("oaid", deviceIds.oaid != null ? deviceIds.oaid : "");
        } catch (Throwable e) {
            Logger.log(Logger.LogLevel.WARN, "TalkWithServer2", "build stable base object failed", e);
            ret = null;
        }
        return ret;
    }
}
