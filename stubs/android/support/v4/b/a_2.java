// Stand-in for the support library's ActivityCompat permission check.
package android.support.v4.b;

import android.content.Context;

public final class a_2 {
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
