package lib.sdk.framework.activity;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the framework's activity manager: the live activities in the order they were last resumed,
 * fed by the framework's base activities.
 */
public class ActivitiesManager {

    private static final List<Activity> ACTIVITIES = new CopyOnWriteArrayList<>();

    public static List<Activity> getActivities() {
        return ACTIVITIES;
    }

    public static Activity getTopActivity() {
        return ACTIVITIES.isEmpty() ? null : ACTIVITIES.get(ACTIVITIES.size() - 1);
    }

    /** On create and on resume: the activity goes on top. */
    public static void add(Activity activity) {
        ACTIVITIES.remove(activity);
        ACTIVITIES.add(activity);
    }

    public static void remove(Activity activity) {
        ACTIVITIES.remove(activity);
    }
}
