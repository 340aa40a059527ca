// Stand-in for the support library's ContextCompat.
package android.support.v4.c;

import android.content.Context;

public final class a_2 {
    // Permission check
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    // Colour
    public static int c(Context context, int colorId) {
        return context.getColor(colorId);
    }
}
