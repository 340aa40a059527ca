// Stand-in for the support library's v7 NotificationCompat: its builder is the v4 one.
package android.support.v7.app;

import android.content.Context;

public class NotificationCompat extends android.support.v4.app.NotificationCompat {
    public static class Builder extends android.support.v4.app.NotificationCompat.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
