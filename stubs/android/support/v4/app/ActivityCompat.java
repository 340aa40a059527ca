// Stand-in for the support library's ActivityCompat.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public final class ActivityCompat extends ContextCompat {
    /**
     * Asks the activity at any API level, whereas the support library asks only from API 23 and
     * returns false below it.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
