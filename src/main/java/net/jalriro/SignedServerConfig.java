package net.jalriro;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 加密方式配置
 */
public abstract class SignedServerConfig extends ServerConfig{

    /**
     * 加密key
     */
    public final String encryptKey;

    /**
     * 签名前缀
     */
    public final String signPrefix;
    /**
     * 签名后缀
     */
    public final String signSuffix;

    /**
     * @param urlFormat url格式
     * @param encryptKey 密钥
     * @param signPrefix 前缀
     * @param signSuffix 后缀
     */
    public SignedServerConfig(String urlFormat, String encryptKey, String signPrefix, String signSuffix) {
        super(urlFormat);
        this.encryptKey = encryptKey;
        this.signPrefix = signPrefix;
        this.signSuffix = signSuffix;
    }

    /**
     * 是否有效
     */
    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(urlFormat)
                && !TextUtils.isEmpty(encryptKey)
                && !TextUtils.isEmpty(signPrefix)
                && !TextUtils.isEmpty(signSuffix);
    }

    /**
     * 装饰请求数据（可添加其他信息）
     *
     * @param object 请求数据
     */
    public void decorate(JSONObject object) {
    }
}
