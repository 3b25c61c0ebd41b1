/*
 * Wraps a JSON payload with its event_type and offers an action_data server module that posts that
 * payload and accepts a reply only on errno 0, plus a small set of fixed result codes.
 */
package app.midend;

import org.json.JSONObject;

import net.jalriro.BaseModule;

public class ActionData {
    public final JSONObject data;
    public String eventType;

    public ActionData(JSONObject data) {
        this.data = data;
        // optString yields an empty string, not null, when event_type is absent.
        eventType = data.optString("event_type");
    }

    public class ActionDataCallback extends BaseModule {
        @Override
        public boolean onResult(boolean suc, JSONObject data) {
            // A missing errno reads as 0 through optInt, so a reply without errno still counts as
            // success.
            return suc && data != null && data.optInt("errno") == 0;
        }

        @Override
        public JSONObject buildData() {
            JSONObject body = new JSONObject();
            if (data != null) {
                body = data;
            }
            return body;
        }

        @Override
        public String getModuleName() {
            return "action_data";
        }
    }

    /**
     * Fixed codes are 0 success, -1 invalid and -2 failure; the public constructor also allows
     * other values.
     */
    public static final class ResultCode {
        public static final ResultCode SUCCESS = new ResultCode(0);
        public static final ResultCode FAILURE = new ResultCode(-2);
        public static final ResultCode INVALID = new ResultCode(-1);

        public final int code;

        public ResultCode(int code) {
            this.code = code;
        }
    }
}
