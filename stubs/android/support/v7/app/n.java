// Stand-in for the support library's notification builder: builds a framework Notification.
package android.support.v7.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.b.ae;

public class n {
    public static class b_2 extends ae.d {
        private static final String CHANNEL = "conver";

        public b_2(Context context) {
            super(context);
        }

        public Notification b() {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
            return new Notification.Builder(context, CHANNEL)
                    .setSmallIcon(icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(autoCancel)
                    .setSound(sound)
                    .setLargeIcon(g)
                    .setColor(z)
                    .setContentIntent(d)
                    .build();
        }
    }
}
