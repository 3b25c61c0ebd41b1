/*
 * Sends a synchronous open request whose up/down flags depend on legalDevice. checkOpen returns
 * true only when the reply carries an open object whose errno is 200.
 */
package app.midend;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.ReportState;
import net.jalriro.BaseModule;
import net.jalriro.ServerClient;
import app.utils.log.Logger;

public class OpenChecker extends MidEndBase {
    public boolean legalDevice;

    public OpenChecker(boolean legalDevice) {
        this.legalDevice = legalDevice;
    }

    public boolean checkOpen() {
        OpenCallback callback = new OpenCallback();
        JSONObject data = ServerClient.postModule(null, ReportState.channelOnlyConfig, callback);
        boolean res;
        if (data != null) {
            JSONObject open = data.optJSONObject("open");
            // The callback is run by hand on the nested open object; a null reply or a missing
            // open object gives false.
            res = callback.onResult(open != null, open);
        } else {
            res = false;
        }
        Logger.d("Mid-End", "open=> toLegalDevice? " + legalDevice + " suc? " + res);
        return res;
    }

    public class OpenCallback extends BaseModule {
        @Override
        public boolean onResult(boolean suc, JSONObject data) {
            // Unlike the other modules here, success means errno 200, not 0, so a missing errno
            // reads as 0 and fails.
            return suc && data != null && data.optInt("errno") == 200;
        }

        @Override
        public JSONObject buildData() {
            JSONObject reqBody = new JSONObject();
            try {
                // The flags mirror each other: a legal device sends up 0 and down 1, and any other
                // device sends up 1 and down 0.
                if (legalDevice) {
                    reqBody.put("up", 0);
                    reqBody.put("down", 1);
                } else {
                    reqBody.put("up", 1);
                    reqBody.put("down", 0);
                }
            } catch (JSONException ignored) {

            }
            return reqBody;
        }

        @Override
        public String getModuleName() {
            return "open";
        }
    }
}
