/*
 * Runs a blocking multi-module post on whatever thread executes it, then gives each module its
 * result on the main thread. With wholeResponse each module receives the full response; otherwise
 * each receives the sub-object under its own module name, or null when that is absent.
 */
package net.jalriro;

import app.utils.thread.MainThread;

import java.util.List;

import org.json.JSONObject;

/**
 * 异步post服务 封装
 */
public class RequestTask implements Runnable {

    public final ServerConfig config;

    public final Object tag;

    public final List<Module> modules;

    public final boolean wholeResponse;

    public RequestTask(Object tag, ServerConfig config, List<Module> modules, boolean wholeResponse) {
        this.tag = tag;
        this.config = config;
        this.modules = modules;
        this.wholeResponse = wholeResponse;
    }

    /**
     * 同步请求后在主线程回调各模块
     */
    @Override
    public void run() {

        // 获取结果
        final JSONObject result = ServerClient.postModules(tag, config, modules, wholeResponse);

        // 回调各模块
        if (modules != null) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    for (Module module : modules) {
                        JSONObject data = null;
                        if (wholeResponse) {
                            data = result;
                        } else if (result != null) {
                            data = result.optJSONObject(module.getModuleName());
                        }
                        // success only reflects whether postModules returned non-null; when it did
                        // not, data is null as well.
                        module.onResult(result != null, data);
                    }
                }
            });
        }
    }
}
