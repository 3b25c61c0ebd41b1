package app.stat.tracker.callback;

/**
 * 记录中间层结果的类
 */
public class TrackResult {

    public int code;

    public TrackResult(String oldT, int oldC, String newT, String newC, String fromS) {
        // Only the old code is kept, and the other arguments are dropped.
        this.code = oldC;
    }

    public TrackResult() {
    }

}
