/*
 * Builds, encrypts, signs and posts module requests over a shared OkHttp client, then parses the
 * reply. postModules gathers base device info and each module's data under its name, and lets the
 * SignedServerConfig decorate the result. It then encrypts the JSON with the config's key,
 * Base64-encodes it into a form field and signs the URL from a digest of that text. It returns
 * parsed data only when HTTP succeeds and errno is 0, and null when the request cannot be built or
 * sent or the reply is unusable. postModule wraps a single module, and postModuleAsync hands one
 * module to RequestTask on the shared pool.
 */
package net.jalriro;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;

import app.utils.CryptoUtils;
import app.utils.log.Logger;
import app.utils.thread.ThreadPools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 客户端
 */
public class ServerClient {

    public static OkHttpClient client;

    /**
     * Created lazily with double-checked locking; the client's dispatcher uses the shared
     * ThreadPools executor for asynchronous calls.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (ServerClient.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    Dispatcher dispatcher = new Dispatcher(ThreadPools.getExecutor());
                    builder.dispatcher(dispatcher);
                    client = builder.build();
                }
            }
        }
        return client;
    }

    /**
     * 【同步】发送到服务器一个模块
     *
     * post一个模块
     *
     * @param config 服务配置
     * @return 服务器返回的数据
     */
    public static JSONObject postModule(Object tag, ServerConfig config, Module module) {
        // Unlike postModules, which logs and returns null, this throws IllegalArgumentException
        // for a null or invalid config.
        if (config == null || !config.isValid()) {
            throw new IllegalArgumentException("server is null or invalid.");
        }

        // Returns only the modules object of an errno-0 reply, not the whole response.
        return postModules(tag, config, new ArrayList<>(Collections.singletonList(module)), false);
    }
    /**
     * 实际 封包并post核心
     */
    @SuppressLint("DefaultLocale")
    public static JSONObject postModules(Object tag, ServerConfig config, List<Module> modules, boolean wholeResponse) {
        // 有效性检测
        if (modules == null || modules.isEmpty()) {
            Logger.error("TalkWithServer2", "shit, module list is empty");
            return null;
        }

        if (config == null || !config.isValid()) {
            Logger.error("TalkWithServer2", "shit, server param not valid.");
            return null;
        }

        // 强转
        SignedServerConfig server = (SignedServerConfig) config;

        // Stays null unless postData was built, in which case the check below returns null.
        Request request = null;

        // 封包
        String dataString = "";
        JSONObject postData = null;
        try {
            postData = new JSONObject();

            // 通用信息 (设备信息)
            JSONObject data = ServerConfig.buildBaseInfo();

            // A null base info leaves postData without device info and timestamp, but the request
            // is still built.
            if (data != null) {
                postData.put("device", data);
                // 当前时间戳
                postData.put("", System.currentTimeMillis());

            }
        } catch (Throwable e) {
            Logger.log(Logger.LogLevel.WARN, "TalkWithServer2", "build base object failed", e);
            postData = null;
        }

        // 填充其他信息(动态)
        if (postData != null) {
            try {
                // Hook for subclasses to add fields before the module data is added; the default
                // does nothing.
                server.decorate(postData);
                // 构建各模块数据
                JSONObject modulesData = new JSONObject();
                // A module with an empty name or null data is logged and left out, while the rest
                // are still sent.
                for (Module module : modules) {
                    if (!TextUtils.isEmpty(module.getModuleName())) {
                        JSONObject moduleObject = module.buildData();
                        if (moduleObject != null) {
                            modulesData.put(module.getModuleName(), moduleObject);
                        } else {
                            Logger.warn("TalkWithServer2", String.format("shit, module %s post null object", module.getModuleName()));
                        }
                    } else {
                        Logger.warn("TalkWithServer2", String.format("shit, module %s got empty moduleName", module.getClass().getSimpleName()));
                    }
                }

                // 加入各模块数据
                postData.put("modules", modulesData);
            }catch (Throwable e) {
                // Any exception here, including one from a module, abandons the whole request.
                String errorLog = "shit, construct post data failed, module list: " + modules.toString();
                Logger.log(Logger.LogLevel.ERROR, "TalkWithServer2", errorLog, e);
                Logger.error("TalkWithServer2", "shit, build request failed.");
                return null;
            }

            // 明文
            dataString = postData.toString();
            // 加密打包
            byte[] buffer = CryptoUtils.encrypt(dataString, server.encryptKey);

            // base64编码
            String dataBase64;
            try {
                // If encoding fails, the request still goes out with an empty data field.
                dataBase64 = Base64.encodeToString(buffer, Base64.NO_WRAP);
            } catch (Throwable e) {
                Logger.exception(CryptoUtils.TAG, e);
                dataBase64 = "";
            }

            // 打包到form
            FormBody body = new FormBody.Builder().add("data", dataBase64).build();

            // 签名: digest(前缀 + digest(base64数据) + 后缀) 填入url
            String url = String.format(server.urlFormat, CryptoUtils.digest(server.signPrefix + CryptoUtils.digest(dataBase64) + server.signSuffix));

            Logger.log(Logger.LogLevel.INFO, "TalkWithServer2", dataString, null);

            // The URL is urlFormat with the signature digest substituted via String.format;
            // signing uses the exact Base64 text placed in the form.
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(body);

            // Attached to the request only when non-null.
            if (tag != null) {
                builder.tag(tag);
            }
            request = builder.build();
        }

        if (request == null) {
            Logger.error("TalkWithServer2", "shit, build request failed.");
            return null;
        }

        // 请求
        Response resp = null;
        try {
            // Blocking call, so postModules must run off the main thread, as RequestTask does.
            resp = ServerClient.getClient().newCall(request).execute();
            // The body is read before the status check; an empty body or a non-2xx status is
            // logged as a network failure.
            String result = resp.body().string();
            // 如果成功且返回有效
            if (resp.isSuccessful()
                    && !TextUtils.isEmpty(result)) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // A missing errno reads as -1, so only an explicit 0 counts as success.
                    boolean successResult = obj.optInt("errno", -1) == 0;
                    Logger.info("TalkWithServer2", String.format("success to get result from %s, errno=%d, msg=%s",
                            "Server", obj.optInt("errno", -1), obj.optString("msg")));
                    // errno为0时返回整个响应或其中的modules
                    if (successResult) {
                        // With wholeResponse the caller gets the whole reply; otherwise only its
                        // modules object, which is null if absent.
                        return wholeResponse ? obj : obj.optJSONObject("modules");
                    }
                } catch (Throwable e) {
                    Logger.error("TalkWithServer2", "shit, convert response body to JsonObject failed after get response ");
                }
            } else {
                Logger.error("TalkWithServer2", String.format("shit, failed to get result from %s, because of net", "Server"));
            }
        } catch (Throwable e) {
            Logger.log(Logger.LogLevel.WARN, "TalkWithServer2", String.format("shit, failed to get result from %s, because of local http exception", "Server"), e);
        }
        // Reached for HTTP failures, empty bodies, unparsable JSON, non-zero errno and caught
        // exceptions.
        return null;
    }

    /**
     * 【异步】发送到服务器一个模块
     *
     * @param config 服务配置
     */
    public static void postModuleAsync(ServerConfig config, Module module) {
        // Returns at once; the module's onResult runs later on the main thread via RequestTask.
        RequestTask task = new RequestTask(null, config, new ArrayList<>(Collections.singletonList(module)), false);
        ThreadPools.getExecutor().execute(task);
    }
}
