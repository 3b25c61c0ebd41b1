package app.report;

import net.jalriro.ServerConfig;

/**
 * Shared server configs used by the mid-end requests; they must be set before those requests run.
 */
public class ReportState {
    public static ServerConfig ipv4Config;
    public static ServerConfig ipv6Config;

    public static ServerConfig channelOnlyConfig;
    public static String statUrlPrefix = "";
}
