package net.jalriro;

import org.json.JSONObject;

/**
 * post服务的模块
 */
public interface Module {

    /**
     * 模块名
     */
    String getModuleName();

    /**
     * 生成数据包
     */
    JSONObject buildData();

    /**
     * 回调
     *
     * @param success 是否请求成功
     * @param result 模块对应的返回数据
     */
    boolean onResult(boolean success, JSONObject result);}
