// Stand-in for the support library's ContextCompat.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /**
     * Calls `Context.getColor` at every API level, whereas the support library does so only from
     * API 23 and reads the color from the resources below that.
     */
    public static int getColor(Context context, int colorId) {
        return context.getColor(colorId);
    }
}
