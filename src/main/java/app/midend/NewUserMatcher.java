/*
 * Keeps the new-user match state: info is loaded from preferences, deliveryPlatform comes from the
 * app channel prefix, and NewUserCallback sends the cached IPs with that platform. An errno-0
 * reply is saved into info, a changed channel is applied and passed to onFailure, and a newly set
 * matchType triggers onSuccess. isValid needs both a valid info and a non-zero matchType.
 */
package app.midend;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.stat.tracker.callback.ReportCallback;
import net.jalriro.BaseModule;
import app.core.AppContext;

public class NewUserMatcher extends MidEndBase {
    public final int deliveryPlatform;
    public IpResolver resolver;
    public ReportCallback listener;
    public final MidEndInfo info;

    public boolean isValid() {
        return info.isValid() && info.matchType != 0;
    }

    public NewUserMatcher(IpResolver resolver, ReportCallback listener) {
        this.resolver = resolver;
        this.listener = listener;
        info = MidEndConfigs.load();
        // A channel starting with ch gives 1 and ks gives 2, while anything else gives 0; e.g. a
        // channel beginning with ks maps to 2.
        if (AppContext.appInfo.channel.startsWith("ch")) {
            deliveryPlatform = 1;
        } else if (AppContext.appInfo.channel.startsWith("ks")) {
            deliveryPlatform = 2;
        } else {
            deliveryPlatform = 0;
        }
    }

    public class NewUserCallback extends BaseModule {
        @Override
        public boolean onResult(boolean suc, JSONObject data) {
            if (suc && data != null) {
                int error = data.optInt("errno");
                JSONObject result = data.optJSONObject("data");
                if (error == 0 && result != null) {
                    // Read before saving so a change in matchType can be detected afterwards.
                    int oldMatchType = info.matchType;
                    MidEndConfigs.save(info, result);
                    // Only a non-empty returned channel that differs from the app's replaces the
                    // app channel and is reported through onFailure.
                    if (!TextUtils.isEmpty(info.channel) && !TextUtils.equals(info.channel, AppContext.appInfo.channel)) {
                        String channel = info.channel;
                        if (!TextUtils.isEmpty(channel)) {
                            AppContext.appInfo.channel = channel;
                        }
                        if (listener != null) {
                            listener.onFailure(info.channel);
                        }
                    }
                    // Fires only when the new matchType is non-zero and differs from the value
                    // before the save, so repeating the same reply does not fire it again.
                    if (info.matchType != 0 && oldMatchType != info.matchType) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                }
            }
            // Returns false whatever the reply contained.
            return false;
        }

        @Override
        public JSONObject buildData() {
            IpAddressCache ipCache = resolver.ipCache;
            JSONObject body = new JSONObject();
            try {
                body.put("delivery_platform", deliveryPlatform);
                // With org.json, putting a null address removes the key rather than storing null,
                // so an unknown address is simply absent from the body.
                body.put("ipv4", ipCache.ipv4);
                body.put("ipv6", ipCache.ipv6);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return body;
        }

        @Override
        public String getModuleName() {
            return "new_user";
        }
    }
}
