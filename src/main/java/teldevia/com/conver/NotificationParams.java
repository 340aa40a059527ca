package teldevia.com.conver;

import android.app.PendingIntent;
import android.content.Context;

/**
 * NotificationParams objects are parameters sent to system when sending a notification
 */
public final class NotificationParams {
    //PendingIntent for starting a new activity
    PendingIntent contentIntent;
    //Context of activity displaying notification
    Context context;
    String message;
    /**
     * title stays null unless assigned; showNotification then leaves the title unset.
     */
    String title;
    //Small icon resource, defaults to the blank logo
    int icon = R.drawable.ic_logo_blank;

    public NotificationParams(Context context, String message) {
        this.context = context;
        this.message = message;
    }
}//class NotificationParams
