// Stand-in for the sign-in SDK's app events (sign-in is not rebuilt).
package com.facebook.a;

import android.content.Context;

public final class g {
    public static void a(Context context) {
    }
}
