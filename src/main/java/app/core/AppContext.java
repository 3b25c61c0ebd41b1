package app.core;

import android.content.Context;

import java.util.UUID;

import app.utils.DeviceIds;

/**
 * 应用级共享数据: context、应用信息、设备标识
 */
public class AppContext {

    public static Context context;

    public static AppInfo appInfo = new AppInfo();

    public static DeviceIds deviceIds = new DeviceIds();

    /**
     * 有 OAID 提供方时设置；设置后设备信息会带上 OaidHelper 给出的 oaid
     */
    public static Runnable oaidCallback;

    /**
     * @return 每次调用生成一个新的唯一事件签名
     */
    public static String eventSign() {
        return UUID.randomUUID().toString();
    }

    public static class AppInfo {
        public String app;
        public String channel;
        public String version;
    }
}
