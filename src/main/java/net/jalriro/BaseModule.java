/*
 * Module base whose buildData sends an empty JSON object by default.
 */
package net.jalriro;

import org.json.JSONObject;

/**
 * 抽象模块 默认buildData返回空数据
 */
public abstract class BaseModule implements Module{

    @Override
    public JSONObject buildData() {
        return new JSONObject();
    }

}
