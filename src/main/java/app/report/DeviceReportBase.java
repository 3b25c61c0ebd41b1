/*
 * Signed server configs whose decorate step rewrites the device object of an outgoing report.
 * DeviceConfigReport copies the current attribution fields from the tracker singleton's new-user
 * matcher. ChannelResetReport blanks the same five fields and then sets only channel to the app's
 * current value. Both leave the payload untouched when it has no device object.
 */
package app.report;

import org.json.JSONException;
import org.json.JSONObject;

import app.stat.tracker.TrackerState;
import app.midend.MidEndConfigs;
import app.midend.MidEndInfo;
import net.jalriro.SignedServerConfig;
import app.stat.tracker.StatistTracker;
import app.core.AppContext;

public abstract class DeviceReportBase extends SignedServerConfig {

    /**
     * Every subclass passes the same signing arguments; only the prefix varies.
     */
    public DeviceReportBase(String prefix) {
        super(prefix, "SIGN_SECRET_PLACEHOLDER", "vendor_", "_mobile_sjapi");
    }

    public static class DeviceConfigReport extends DeviceReportBase {

        public DeviceConfigReport(String prefix) {
            super(prefix);

        }

        @Override
        public void decorate(JSONObject data) {
            JSONObject device = data.optJSONObject("device");
            if (device != null) {
                TrackerState state = StatistTracker.InstanceHolder.INSTANCE.state;
                // State and its result must exist before decorate runs.
                MidEndInfo info = state.result.newUserMatcher.info;
                // Null info fields are written as empty strings, so the report always carries
                // every key.
                MidEndConfigs.fillJson(device, info);
                try {
                    // optJSONObject returned the stored object itself, so this put re-attaches the
                    // already-edited object under the same key.
                    data.put("device", device);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class ChannelResetReport extends DeviceReportBase {

        public ChannelResetReport(String prefix) {
            super(prefix);
        }

        @Override
        public void decorate(JSONObject data) {
            JSONObject device = data.optJSONObject("device");
            if (device != null) {
                try {
                    try {
                        // Channel is blanked with the rest and then overwritten below, so it ends
                        // with the app's channel while the other four stay empty.
                        device.put("jihuo_time", "");
                        device.put("promotion_id", "");
                        device.put("advertiser_id", "");
                        device.put("channel", "");
                        device.put("project_id", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    device.put("channel", AppContext.appInfo.channel);
                    data.put("device", device);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
