/*
 * Owns the shared address cache and the callback that fills it. Each IpFetchCallback handles one
 * address family's reply, writes the returned ip into both the cache and preferences, then counts
 * down the latch it was given so a waiting caller can resume.
 */
package app.midend;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import net.jalriro.BaseModule;
import app.utils.Prefs;

public class IpResolver extends MidEndBase {
    public IpAddressCache ipCache = new IpAddressCache();

    public static class IpFetchCallback extends BaseModule {
        public final boolean isIpv6;
        public final IpResolver resolver;

        public CountDownLatch latch;

        public IpFetchCallback(boolean isIpv6, IpResolver resolver, CountDownLatch latch) {
            this.isIpv6 = isIpv6;
            this.resolver = resolver;
            this.latch = latch;
        }

        @Override
        public boolean onResult(boolean suc, JSONObject data) {
            if (suc && data != null) {
                int error = data.optInt("errno");
                JSONObject info = data.optJSONObject("data");
                if (error == 0 && info != null && resolver != null) {
                    // When the reply lacks ip, optString gives an empty string, which is still
                    // stored and counts as known for the null checks.
                    String ip = info.optString("ip");
                    if (isIpv6) {
                        resolver.ipCache.ipv6 = ip;
                        Prefs.put("sp_ipv6", ip, "da.mid-end");
                    } else {
                        resolver.ipCache.ipv4 = ip;
                        Prefs.put("sp_ipv4", ip, "da.mid-end");
                    }

                }
            }
            // Counted down on every path, success or failure, so each started request releases
            // exactly one count.
            latch.countDown();
            return false;
        }

        @Override
        public String getModuleName() {
            return "ip";
        }
    }
}
