/*
 * Holds the last known IPv4 and IPv6 addresses, loaded from preferences; null means unknown.
 */
package app.midend;

import app.utils.Prefs;

public class IpAddressCache {
    public String ipv4;
    public String ipv6;

    public boolean hasIpv6() {
        return ipv6 != null;
    }

    public IpAddressCache() {
        ipv4 = Prefs.get("sp_ipv4", null, "da.mid-end");
        ipv6 = Prefs.get("sp_ipv6", null, "da.mid-end");
    }
}
