/*
 * Sends data-only push messages straight to the messaging service's onMessageReceived and inspects
 * the notification it posts under id 9001. The notification's title and body come from the
 * message's title and body keys. The click_action key picks the screen that tapping the
 * notification opens, and also which reply flag is set in appPrefs. A message that names no screen
 * still shows, while a false Notification preference suppresses both the notification and the
 * flag. The last test drives a token refresh and checks that the token lands in the signed-in
 * user's bean and in the saved UserData.
 */
package teldevia.com.conver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import teldevia.com.conver.activities.ConversationActivity;
import teldevia.com.conver.activities.HomeActivity;
import teldevia.com.conver.beans.UserBean;
import teldevia.com.conver.services.FirebaseIDService;
import teldevia.com.conver.services.MyFirebaseMessagingService;

public class NotificationTest extends AppTest {

    // Pushes a message and returns the screen its notification opens
    private Intent push(Map<String, String> data) {
        // Each push builds a fresh service instance and hands it a message that carries only a
        // data map.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getNotification(9001);
        assertEquals(data.get("title"), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(data.get("body"), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        // The explicit component is cleared, so resolveActivity has to match the intent through
        // the manifest's intent filters rather than by class name; a screen not declared there
        // fails the assertNotNull.
        opens.setComponent(null);
        assertNotNull(app.getPackageManager().resolveActivity(opens, 0));
        return opens;
    }

    private String screenOf(Intent intent) {
        // Returns the class name of the activity that the manifest resolves the intent to.
        return app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void pushedMessagesMarkRepliesAndOpenTheirScreen() {
        Intent conversation = push(Map.of("click_action", "OpenConversation", "id", "7", "title", "Bob", "body", "A new message"));
        assertEquals(ConversationActivity.class.getName(), screenOf(conversation));
        // The message's id key arrives as the extra named Id.
        assertEquals("7", conversation.getStringExtra("Id"));
        assertTrue(app.appPrefs.getBoolean("NewConversationReply", false));
        // Only the flag for the message's own kind is set.
        assertFalse(app.appPrefs.getBoolean("NewStoryReply", false));

        Intent story = push(Map.of("click_action", "OpenMyStory", "title", "Story 1", "body", "A new reply"));
        assertEquals(HomeActivity.class.getName(), screenOf(story));
        assertTrue(app.appPrefs.getBoolean("NewStoryReply", false));
    }

    @Test
    public void aMessageThatNamesNoScreenStillShows() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage(Map.of("title", "Conver", "body", "Hello")));
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(9001);
        assertEquals("Hello", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void notificationsOffShowNothing() {
        // commit writes the preference synchronously, so it is in place before the service reads
        // it.
        app.appPrefs.edit().putBoolean("Notification", false).commit();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage(Map.of("click_action", "OpenConversation", "title", "Bob", "body", "A new message")));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertFalse(app.appPrefs.getBoolean("NewConversationReply", false));
    }

    @Test
    public void refreshedTokenLandsInUserData() {
        UserBean ann = signIn("Ann");
        FirebaseIDService service = Robolectric.buildService(FirebaseIDService.class).create().get();
        // The first refresh fetches the token, the next one stores it
        service.onTokenRefresh();
        service.onTokenRefresh();
        // The expected token is read through the instance's b().a after both refreshes have run.
        String token = FirebaseInstanceId.getInstance().b().a;
        assertEquals(token, ann.getFirebaseId());
        assertTrue(app.loginPrefs.getString("UserData", "").contains(token));
    }
}
