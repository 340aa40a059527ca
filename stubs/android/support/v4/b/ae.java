// Stand-in for the support library's NotificationCompat: holds what a notification shows.
package android.support.v4.b;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class ae {
    public static class d {
        protected final Context context;
        protected int icon;
        protected CharSequence title;
        protected CharSequence text;
        protected boolean autoCancel;
        protected Uri sound;
        // Large icon, colour, content intent
        public Bitmap g;
        public int z;
        public PendingIntent d;

        public d(Context context) {
            this.context = context;
        }

        public d a(int icon) {
            this.icon = icon;
            return this;
        }

        public d a(CharSequence title) {
            this.title = title;
            return this;
        }

        public d b(CharSequence text) {
            this.text = text;
            return this;
        }

        public d a() {
            autoCancel = true;
            return this;
        }

        public d a(Uri sound) {
            this.sound = sound;
            return this;
        }
    }
}
