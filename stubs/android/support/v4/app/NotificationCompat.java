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
        protected final Context context;
        private int icon;
        private CharSequence title;
        private CharSequence text;
        private boolean autoCancel;
        private Uri sound;
        private Bitmap largeIcon;
        private int color;
        private PendingIntent contentIntent;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSmallIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            return this;
        }

        public Builder setSound(Uri sound) {
            this.sound = sound;
            return this;
        }

        public Builder setLargeIcon(Bitmap largeIcon) {
            this.largeIcon = largeIcon;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setContentIntent(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        public Notification build() {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
            return new Notification.Builder(context, CHANNEL)
                    .setSmallIcon(icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(autoCancel)
                    .setSound(sound)
                    .setLargeIcon(largeIcon)
                    .setColor(color)
                    .setContentIntent(contentIntent)
                    .build();
        }
    }
}
