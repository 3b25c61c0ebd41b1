package lib.app.base.nav;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the app-base library's navigator: starts an activity class from an activity.
 */
public class ActivityNavigator {

    public static void startActivity(Activity activity, Class<? extends Activity> cls) {
        activity.startActivity(new Intent(activity, cls));
    }
}
