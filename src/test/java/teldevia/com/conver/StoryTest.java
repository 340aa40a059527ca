/*
 * Tests the home screen's story features against the test server. The recording dialog has a
 * single record button that in turn starts, stops, plays and pauses, plus a re-record control and
 * a 60 second cap. On the Global page the tests listen to nearby stories, skip to the next one,
 * reply and search again. Other tests cover the blur on an anonymous owner's picture, the reply
 * counts on the Mine page and the messages shown when the server is down. Pages are found by
 * fragment tag, and playback is checked by reading a fragment's MediaPlayer field by reflection.
 */
package teldevia.com.conver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import teldevia.com.conver.activities.ConversationListActivity;
import teldevia.com.conver.activities.HomeActivity;
import teldevia.com.conver.activities.MyStoryReplyActivity;
import teldevia.com.conver.beans.UserBean;

public class StoryTest extends AppTest {
    private static final byte[] ANN = {1, 1, 1}, CAROL = {3, 3, 3}, BOB = {2, 2, 2};

    /**
     * Pages are fragments tagged Global, Mine or Record; this returns the root view of the one
     * named.
     */
    private View page(HomeActivity home, String tag) {
        return home.getFragmentManager().findFragmentByTag(tag).getView();
    }

    // Opens the home screen's recording dialog
    private AlertDialog recorder(HomeActivity home) {
        home.findViewById(R.id.record).performClick();
        return recordingDialog(home);
    }

    @Test
    public void recordPlayBackRecordAgainAndPostAStory() throws Exception {
        UserBean ann = signIn("Ann");
        HomeActivity home = open(HomeActivity.class, new Intent());
        AlertDialog dialog = recorder(home);
        String question = text(dialog.getWindow().getDecorView(), R.id.questionText);
        assertTrue(Arrays.asList(home.getResources().getStringArray(R.array.questions)).contains(question));
        View record = dialog.findViewById(R.id.record);
        View post = dialog.findViewById(R.id.post);
        View again = dialog.findViewById(R.id.reRecord);

        record.performClick();
        idle(500);
        // A tap before recording starts is ignored
        record.performClick();
        idle(500);
        assertFalse(post.isEnabled());
        // The take is given Ann's bytes and a 7000 ms length before the tap that stops it, and
        // stopping enables post.
        recorded(ANN, 7000);
        record.performClick();
        assertTrue(post.isEnabled());
        // The next tap plays the take and disables post until playback ends; 20 ms and then 7000
        // ms of idle time run it to its end.
        record.performClick();
        assertFalse(post.isEnabled());
        idle(20);
        idle(7000);
        assertTrue(post.isEnabled());
        // Played to its end, it plays again
        record.performClick();
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(home.getFragmentManager().findFragmentByTag("Record"), "player").isPlaying());

        // Again, up to the 60 s cap
        again.performClick();
        record.performClick();
        idle(1000);
        idle(20);
        // After the one-second start, 60 seconds of recording reach the cap, which stops the take
        // with a toast and enables post.
        idle(60000);
        assertEquals("You can Only Record for 60 Seconds Now", ShadowToast.getTextOfLatestToast());
        assertTrue(post.isEnabled());
        post.performClick();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The post is confirmed by a notification that names the story, and Ann's first story is
        // called Story 1.
        assertEquals("Your story \"Story 1\" is posted", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Story 1", stories(ann).getJSONObject(0).getString("storyName"));
        signIn("Bob");
        JSONObject heard = call("getAnyAudio.php", "{\"userId\":\"Bob@example.com\"}");
        // The server reports a length of 59000 ms for the capped take, and the stored audio
        // decodes back to the ANN bytes.
        assertEquals(59000, heard.getInt("duration"));
        assertEquals("Ann", heard.getString("name"));
        assertArrayEquals(ANN, Base64.decode(heard.getString("audio"), Base64.DEFAULT));
    }

    @Test
    public void takeStoppedByTheCapPlaysBack() throws Exception {
        signIn("Ann");
        HomeActivity home = open(HomeActivity.class, new Intent());
        View record = recorder(home).findViewById(R.id.record);
        record.performClick();
        idle(1000);
        // Here the take's length is set to the full 60000 ms, and the cap stops it; a tap after
        // that must start playback, not a new recording.
        recorded(ANN, 60000);
        idle(20);
        idle(60000);
        record.performClick();
        MediaPlayer player = ReflectionHelpers.getField(home.getFragmentManager().findFragmentByTag("Record"), "player");
        assertTrue(player.isPlaying());
    }

    @Test
    public void recordAgainDuringPlaybackRecords() throws Exception {
        signIn("Ann");
        AlertDialog dialog = recorder(open(HomeActivity.class, new Intent()));
        View record = dialog.findViewById(R.id.record);
        View again = dialog.findViewById(R.id.reRecord);
        record.performClick();
        idle(1000);
        recorded(ANN, 7000);
        record.performClick();
        record.performClick();
        // Re-record is pressed while the take plays and a new recording starts; one second into
        // it, the re-record control is hidden.
        again.performClick();
        record.performClick();
        idle(1000);
        assertEquals(View.INVISIBLE, again.getVisibility());
    }

    @Test
    public void listenSkipReplyAndSearchAgain() throws Exception {
        UserBean ann = signIn("Ann");
        postStory(ann, ANN);
        UserBean carol = signIn("Carol");
        postStory(carol, CAROL);
        signIn("Bob");
        HomeActivity home = open(HomeActivity.class, new Intent());
        View root = page(home, "Global");
        waitFor(() -> text(root, R.id.personName).length() > 0);
        // The page may show either owner's story first, so the expected bytes are chosen by the
        // name it shows.
        String first = text(root, R.id.personName);
        assertEquals("Norway", text(root, R.id.countryName));
        // The story being heard is written to AudioReceived.amr in the app's external music
        // folder.
        File received = new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "AudioReceived.amr");
        assertArrayEquals(first.equals("Ann") ? ANN : CAROL, Files.readAllBytes(received.toPath()));

        // The received file is given a 7000 ms length so the player can start it; the play control
        // then toggles playback on and off.
        playable(received.getAbsolutePath(), 7000);
        MediaPlayer player = ReflectionHelpers.getField(home.getFragmentManager().findFragmentByTag("Global"), "player");
        root.findViewById(R.id.playAudio).performClick();
        assertTrue(player.isPlaying());
        root.findViewById(R.id.playAudio).performClick();
        assertFalse(player.isPlaying());

        // Skipping loads the other owner's story.
        root.findViewById(R.id.cancelAudio).performClick();
        waitFor(() -> !text(root, R.id.personName).equals(first));
        UserBean second = first.equals("Ann") ? carol : ann;
        assertEquals(second.getName(), text(root, R.id.personName));

        root.findViewById(R.id.reply).performClick();
        recordAndPost(home, BOB);
        waitFor(() -> stories(second).optJSONObject(0).optInt("replyCount") == 1);
        // After Bob replies to the second story no story is left for him, so the page shows its
        // empty text and hides the card.
        waitFor(() -> text(root, R.id.tap).equals("No Stories near you now"));
        assertEquals(View.GONE, root.findViewById(R.id.audioCard).getVisibility());

        // The page keeps Bob as its user while Dan posts
        postStory(signIn("Dan"), CAROL);
        root.findViewById(R.id.scanTap).performClick();
        waitFor(() -> text(root, R.id.personName).equals("Dan"));
    }

    @Test
    public void anonymousOwnersPictureIsBlurred() throws Exception {
        // A 40 by 40 black and white checkerboard, whose pixels are 0 or 255 in red. A blur mixes
        // neighbours into grey, so a centre pixel strictly between 40 and 215 shows that the
        // picture was blurred.
        Bitmap checks = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                checks.setPixel(x, y, (x + y) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        checks.compress(Bitmap.CompressFormat.PNG, 100, png);
        UserBean ann = signIn("Ann");
        ann.setAnonymous(1);
        ann.setProfileImageEncoded(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        // Syncing sends the encoded picture, and the wait ends once the bean's profile image has
        // been filled in.
        new UserSyncManager(app).syncUserData();
        waitFor(() -> ann.getProfileImage() != null);
        postStory(ann, ANN);

        signIn("Bob");
        View root = page(open(HomeActivity.class, new Intent()), "Global");
        ImageView picture = root.findViewById(R.id.personImage);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        int pixel = ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(20, 20);
        assertTrue(Color.red(pixel) > 40 && Color.red(pixel) < 215);
    }

    @Test
    public void myStoriesShowNewRepliesAndOpenThem() throws Exception {
        UserBean ann = signIn("Ann");
        String storyId = postStory(ann, ANN);
        signIn("Bob");
        post(2, ann, storyId, BOB);
        waitFor(() -> stories(ann).optJSONObject(0).optInt("replyCount") == 1);

        signIn("Ann");
        HomeActivity home = open(HomeActivity.class, new Intent());
        home.findViewById(R.id.myStoryTab).performClick();
        View list = page(home, "Mine").findViewById(R.id.recycler);
        waitFor(() -> rowCount(list) == 1);
        assertEquals("Story 1", text(row(list, 0), R.id.storyName));
        assertEquals("1 new reply", text(row(list, 0), R.id.replyText));
        // The NewStoryReply flag in appPrefs is set only after the list has loaded, so the test
        // waits for it.
        waitFor(() -> app.appPrefs.getBoolean("NewStoryReply", false));

        row(list, 0).performClick();
        Intent opened = nextStarted();
        assertEquals(MyStoryReplyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(storyId, opened.getStringExtra("StoryId"));
    }

    @Test
    public void failedRequestsTellTheUser() {
        signIn("Bob");
        // With the server stopped, the conversation list shows a network toast, and the Global
        // page shows its empty text with the search ripple visible.
        server.stop();
        open(ConversationListActivity.class, new Intent());
        waitFor(() -> "Network Issue, Try again later".equals(ShadowToast.getTextOfLatestToast()));
        View root = page(open(HomeActivity.class, new Intent()), "Global");
        waitFor(() -> text(root, R.id.tap).equals("No Stories near you now"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.rippleSearch).getVisibility());
    }
}
