package lib.sdk.framework.prefs;

import android.content.Context;

import app.core.AppContext;

/**
 * Stand-in for the framework's preferences: the SharedPreferences named {@link #NAME} of the app's context.
 */
public class Prefs {

    public static final String NAME = "framework_prefs";

    public static long getLong(String key, long def) {
        return AppContext.context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getLong(key, def);
    }
}
