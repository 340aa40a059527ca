/*
 * Turns each incoming data message into a system notification, unless the Notification flag in
 * AppPrefs is false (a missing flag counts as on). The payload's click_action becomes the action
 * of the intent the notification opens, its id is passed as the Id extra, and title and body fill
 * the notification text. Before the notification is posted, unseen-reply flags are stored in
 * AppPrefs for the conversation and story actions.
 */
package teldevia.com.conver.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import teldevia.com.conver.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * 'Conversation system' service
 * receiving messages.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * This is reassigned on every message, so it keeps no state between calls.
     */
    SharedPreferences prefs;

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        prefs =getSharedPreferences("AppPrefs", MODE_PRIVATE);
        if(prefs.getBoolean("Notification", true)) {
            // The action comes straight from the payload, so a message without click_action gives
            // an intent with a null action.
            Intent intent = new Intent(remoteMessage.getData().get("click_action"));
            if (remoteMessage.getData().containsKey("id")) {
                intent.putExtra("Id", remoteMessage.getData().get("id"));
            }
            // Clear-top brings an already open target screen to the front and finishes the
            // activities above it, so no second copy is stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // These flags mark unseen replies for the conversation or story screens. Any other
            // action, or none, leaves them untouched.
            SharedPreferences.Editor editor = prefs.edit();
            if ("OpenConversation".equals(remoteMessage.getData().get("click_action"))) {
                editor.putBoolean("NewConversationReply", true);
            } else if ("OpenMyStory".equals(remoteMessage.getData().get("click_action"))) {
                editor.putBoolean("NewStoryReply", true);
            }
            editor.apply();

            // Every notification uses request code 0, and FLAG_ONE_SHOT lets this pending intent
            // fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);


            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_launcher);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new android.support.v7.app.NotificationCompat.Builder(this);
            notificationBuilder.setLargeIcon(largeIcon);
            notificationBuilder = notificationBuilder.setSmallIcon(R.drawable.ic_logo_blank)
                    .setContentTitle(remoteMessage.getData().get("title"))
                    .setContentText(remoteMessage.getData().get("body"))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 9001 means each new message replaces the previous notification instead
            // of adding another.
            notificationManager.notify(9001, notificationBuilder.build());
        }
    }
}
