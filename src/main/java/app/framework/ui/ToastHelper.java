/*
 * Shows a short toast for a string resource through AppContext.context, which must already be set.
 */
package app.framework.ui;

import android.widget.Toast;

import app.core.AppContext;

public class ToastHelper {

    public static void show(int resId) {
        Toast.makeText(AppContext.context, resId, Toast.LENGTH_SHORT).show();
    }
}
