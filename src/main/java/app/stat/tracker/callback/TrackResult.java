package app.stat.tracker.callback;

/**
 * 记录中间层结果的类
 */
public class TrackResult {

    public int code;

    public TrackResult(String activateTime, int matchType, String projectId, String channel, String promotionId) {
        // Only the match type is kept, and the other arguments are dropped.
        this.code = matchType;
    }

    public TrackResult() {
    }

}
