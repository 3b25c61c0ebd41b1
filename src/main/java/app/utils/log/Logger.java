/*
 * Every helper funnels into log, which picks the android.util.Log call for the level and passes
 * the throwable, or null when there is none.
 */
package app.utils.log;

import android.util.Log;

import java.util.Locale;

/**
 * 日志工具，输出到 android.util.Log
 */
public class Logger {

    public enum LogLevel {
        DEBUG, INFO, WARN, ERROR
    }

    public static void info(String tag, String msg) {
        log(LogLevel.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        log(LogLevel.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        log(LogLevel.ERROR, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        log(LogLevel.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String format, Object... args) {
        // The format uses the CHINA locale, and a format string that does not match its arguments
        // throws from here.
        log(LogLevel.DEBUG, tag, String.format(Locale.CHINA, format, args), null);
    }

    public static void e(String tag, Throwable t) {
        // Logs an empty message with the throwable's stack trace.
        log(LogLevel.ERROR, tag, "", t);
    }

    public static void exception(String tag, Throwable t) {
        log(LogLevel.ERROR, tag, "exception", t);
    }

    public static void log(LogLevel level, String tag, String msg, Throwable t) {
        switch (level) {
            case DEBUG:
                Log.d(tag, msg, t);
                break;
            case INFO:
                Log.i(tag, msg, t);
                break;
            case WARN:
                Log.w(tag, msg, t);
                break;
            // ERROR is handled by the default branch.
            default:
                Log.e(tag, msg, t);
                break;
        }
    }
}
