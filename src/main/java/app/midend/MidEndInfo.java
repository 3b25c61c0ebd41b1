/*
 * Attribution fields filled from the server's answer, plus timer and state codes.
 */
package app.midend;

import android.text.TextUtils;

/**
 * 中台归因信息，由 new_user 模块的返回填充
 */
public class MidEndInfo {
    public String activateTime;
    public String promotionId;
    public String advertiserId;
    public String channel;
    public String projectId;
    public int matchType;
    // 设备状态定时检查间隔(秒)
    public int timerInterval;
    // 使设备进入状态1/2的返回码
    public int stateOneCode;
    public int stateTwoCode;

    /**
     * @return 服务器是否已应答过一次
     */
    public boolean isValid() {
        // Null means no answer yet. An empty string counts as answered but not active, which is
        // the case isActive separates.
        return activateTime != null;
    }

    /**
     * @return 是否已给出激活时间
     */
    public boolean isActive() {
        return !TextUtils.isEmpty(activateTime);
    }
}
