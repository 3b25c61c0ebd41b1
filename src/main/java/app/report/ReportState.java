package app.report;

import net.jalriro.ServerConfig;

/**
 * Shared listeners used by the mid-end requests; they must be set before those requests run.
 */
public class ReportState {
    public static ServerConfig primaryListener;
    public static ServerConfig secondaryListener;

    public static ServerConfig tertiaryListener;
    public static String prefix = "";
}
