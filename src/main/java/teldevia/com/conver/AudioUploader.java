/*
 * Holds everything one audio upload needs: the local file path, the signed-in user taken from the
 * application object, a request queue, the upload endpoint URL and an AudioBean to fill. It also
 * posts status notifications. PostRecordingRunner reads these fields on a background thread, so
 * callers set storyId, mode, user and duration before starting it. showNotification is called from
 * that runner's response listener.
 */
package teldevia.com.conver;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import teldevia.com.conver.beans.AudioBean;
import teldevia.com.conver.beans.UserBean;

import com.android.volley.toolbox.Volley;
import com.torbeto.RequestQueue;

/**
 * AudioUploader is runner for uploading audio content to server
 */
public class AudioUploader {
    private static final String TAG = AudioUploader.class.getSimpleName();
    final String url;
    RequestQueue requestQueue;
    String filePath;
    Context context;
    //Story id
    public String storyId;
    AudioBean audio;
    //User information
    UserBean currentUser;
    //Upload mode
    public int mode;
    //Other user information
    public UserBean user;
    //Duration of audio to be uploaded
    public int duration;

    public AudioUploader(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
        // The cast requires the application context to be a MyApplication, and the UserBean is the
        // same instance the application holds, so later changes to it are seen here.
        this.currentUser = ((MyApplication) context.getApplicationContext()).user;
        this.audio = new AudioBean();
        this.requestQueue = Volley.newRequestQueue(context);
        this.url = context.getString(R.string.webservice) + "uploadAudio.php";
    }

    // Shows a notification with the given message
    static void showNotification(AudioUploader uploader, String message) {
        NotificationParams notificationParams = new NotificationParams(
                uploader.context,
                message
        );
        // Replaces the params' default blank logo with the launcher icon for the small icon.
        notificationParams.icon = R.mipmap.ic_launcher;

        // adding notification
        Bitmap largeIcon = BitmapFactory.decodeResource(
                notificationParams.context.getResources(),
                R.mipmap.ic_launcher
        );
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new android.support.v7.app.NotificationCompat.Builder(notificationParams.context);
        notificationBuilder.setLargeIcon(largeIcon);

        notificationBuilder
                .setSmallIcon(notificationParams.icon)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        notificationBuilder.setColor(ContextCompat.getColor(
                notificationParams.context,
                R.color.colorPrimary));

        // The message becomes the notification title. The params' title stays null because this
        // method never sets it, so no content text is added here.
        if (notificationParams.message != null) {
            notificationBuilder.setContentTitle(
                    notificationParams.message
            );
        }

        if (notificationParams.title != null) {
            notificationBuilder.setContentText(notificationParams.title);
        }

        //Register PendingIntent
        if (notificationParams.contentIntent != null) {
            notificationBuilder.setContentIntent(notificationParams.contentIntent);
        }

        NotificationManager notificationManager =
                (NotificationManager) notificationParams.context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with a fixed id replaces any earlier notification shown with that id, so only
        // the latest upload message stays visible.
        notificationManager.notify(9001, notificationBuilder.build());
    }
}//class AudioUploader
