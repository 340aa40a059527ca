// Stand-in for the sign-in SDK's app events (sign-in is not rebuilt).
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {
    public static void activateApp(Context context) {
    }
}
