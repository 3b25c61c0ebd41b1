/*
 * Process-wide static holders: the Context, app info, device ids, an optional OAID callback, and
 * icon configs with their factories. All of these stay unset until other code assigns them. Prefs
 * and createScanHelper read context when called, so it must be set first.
 */
package app.core;

import android.content.Context;

import java.util.UUID;

import app.clean.icon.Factory;
import app.clean.icon.IconConfig;
import app.scan.ScanHelper;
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
        // A random version-4 UUID, so two calls practically never share a sign; StatTask draws one
        // per instance.
        return UUID.randomUUID().toString();
    }

    public static class AppInfo {
        public String app;
        public String channel;
        public String version;
    }

    /**
     * @return 该清理类型的专清扫描器
     */
    public static ScanHelper createScanHelper(int cleanType) {
        // ScanHelper resolves its folder from context in its constructor, so a null context fails
        // here.
        return new ScanHelper(context, cleanType);
    }

    /**
     * 清理类型 0 与其他类型的图标配置；为空时由对应工厂创建，无工厂则用默认配置
     */
    public static IconConfig primaryIconConfig;
    public static Factory<IconConfig> primaryIconFactory;
    public static IconConfig secondaryIconConfig;
    public static Factory<IconConfig> secondaryIconFactory;
}
