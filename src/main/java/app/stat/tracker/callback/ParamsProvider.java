package app.stat.tracker.callback;

import java.util.HashMap;

/**
 * 参数提供者
 */
public interface ParamsProvider {
    /**
     * 返回额外的参数 => 由各个业务自己实现，将业务相关参数塞进HashMap
     *
     * @return 需要存储的参数
     */
    HashMap<String, String> getParams();
}
