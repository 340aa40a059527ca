// Stand-in for the support library's NotificationCompat: builds a framework Notification.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {
    public static class Builder {
        private static final String CHANNEL = "conver";
        private final Notification.Builder builder;

        /**
         * Creates the "conver" channel on every construction and ties the builder to it; the
         * support library's one-argument constructor creates no channel and sets no channel id.
         */
        public Builder(Context context) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder setLargeIcon(Bitmap largeIcon) {
            builder.setLargeIcon(largeIcon);
            return this;
        }

        public Builder setColor(int color) {
            builder.setColor(color);
            return this;
        }

        public Builder setContentIntent(PendingIntent contentIntent) {
            builder.setContentIntent(contentIntent);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
