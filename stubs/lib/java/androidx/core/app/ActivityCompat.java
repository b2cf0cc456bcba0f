// Stand-in for androidx.core (not served by any registry here): only the members this app calls, on plain android.* classes.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    /**
     * Calls the API 23 method directly; androidx also handles older platforms.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
