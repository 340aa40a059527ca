/*
 * Exercises the conversation screens end to end. converse has one user post a story, a second user
 * reply, and the first answer, waiting on the server after each step; it returns the new
 * conversation id. openAs switches app.user and returns ConversationActivity once the other user's
 * name has loaded. rows reads the screen's audioList by reflection, and the play override adds a
 * seek bar check. The tests cover the list screen, trading and playing messages, ad row placement,
 * the signed-out redirect and the audio path check.
 */
package teldevia.com.conver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.util.List;

import teldevia.com.conver.activities.ConversationActivity;
import teldevia.com.conver.activities.ConversationListActivity;
import teldevia.com.conver.activities.LoginActivity;
import teldevia.com.conver.activities.SettingsActivity;
import teldevia.com.conver.beans.AudioBean;
import teldevia.com.conver.beans.UserBean;

public class ConversationTest extends AppTest {
    /**
     * Each sound has distinct bytes, so a played file can be matched to the message that carried
     * it.
     */
    private static final byte[] STORY = {1}, REPLY = {2}, ANSWER = {3, 3}, MESSAGE = {4, 4, 4};
    private UserBean ann, bob;

    /**
     * Reads the user's conversations straight from the server, bypassing the app's screens.
     */
    private static JSONArray conversations(UserBean user) {
        return call("getConversations.php?uid=" + user.getUserId(), null).optJSONArray("ConvList");
    }

    // Ann's story, Bob's reply and Ann's answer: the conversation of the two
    private String converse() throws Exception {
        ann = signIn("Ann");
        String storyId = postStory(ann, STORY);
        bob = signIn("Bob");
        // Mode 2 with the story owner and the story id replies to that story; the wait below holds
        // until the server counts the reply.
        post(2, ann, storyId, REPLY);
        waitFor(() -> stories(ann).optJSONObject(0).optInt("replyCount") == 1);
        // The answer has to come from the story owner, so app.user is switched back without
        // signing in again.
        app.user = ann;
        post(3, bob, storyId, ANSWER);
        // The answer creates the conversation, so the wait is on the replier's conversation list.
        waitFor(() -> conversations(bob).length() == 1);
        return conversations(bob).getJSONObject(0).getString("conversationId");
    }

    private ConversationActivity openAs(UserBean user, String conversationId) {
        app.user = user;
        ConversationActivity screen = open(ConversationActivity.class, new Intent().putExtra("Id", conversationId));
        // The other user's name is filled in from the server, so its appearance marks the load as
        // finished.
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.otherUserName).length() > 0);
        return screen;
    }

    private static List<AudioBean> rows(ConversationActivity screen) {
        return ReflectionHelpers.getField(screen, "audioList");
    }

    // Plays the message at position i, and its seek bar follows
    @Override
    protected byte[] play(Activity screen, int i) throws Exception {
        byte[] heard = super.play(screen, i);
        // A second of looper time lets the seek bar updates run, so progress can be above zero.
        idle(1000);
        SeekBar seekBar = row(screen.findViewById(R.id.recycler), i).findViewById(R.id.seekBar);
        // 7000 is the duration that super.play registers for the file through playable.
        assertEquals(7000, seekBar.getMax());
        assertTrue(seekBar.getProgress() > 0);
        return heard;
    }

    @Test
    public void conversationListShowsNewMessagesAndOpensOne() throws Exception {
        String conversationId = converse();
        app.user = bob;
        ConversationListActivity screen = open(ConversationListActivity.class, new Intent());
        View list = screen.findViewById(R.id.recycler);
        waitFor(() -> rowCount(list) == 1);
        assertEquals("Ann", text(row(list, 0), R.id.name));
        assertEquals("Norway", text(row(list, 0), R.id.countryName));
        assertEquals("1 new message", text(row(list, 0), R.id.replyText));
        // Loading a list that holds an unread message leaves the new-reply flag set in appPrefs.
        assertTrue(app.appPrefs.getBoolean("NewConversationReply", false));

        row(list, 0).performClick();
        Intent opened = nextStarted();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(conversationId, opened.getStringExtra("Id"));
        click(screen, "Settings");
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void twoUsersTradeMessagesAndHearEachOther() throws Exception {
        String conversationId = converse();
        ConversationActivity bobs = openAs(bob, conversationId);
        View root = bobs.getWindow().getDecorView();
        assertEquals("Ann", text(root, R.id.otherUserName));
        // The first row is the answer from the other user, view type 1; the viewer's own messages
        // appear as type 2.
        assertEquals(1, rows(bobs).get(0).getViewType());
        View first = row(bobs.findViewById(R.id.recycler), 0);
        assertEquals("00:07", text(first, R.id.duration));
        // Checks only the shape of the time: a two-digit day, a three-letter month, hh:mm and AM
        // or PM.
        assertTrue(text(first, R.id.time).matches("\\d\\d \\w{3} \\d\\d:\\d\\d [AP]M"));
        assertEquals("Send a Reply Now", text(root, R.id.replyText));
        assertArrayEquals(ANSWER, play(bobs, 0));

        root.findViewById(R.id.replyText).performClick();
        recordAndPost(bobs, MESSAGE);
        // Right after posting, the button already shows the waiting text and is disabled; the
        // wording changes once the server confirms, which the wait below checks.
        assertEquals("Wait for other person to reply", text(root, R.id.replyText));
        assertFalse(root.findViewById(R.id.replyText).isEnabled());
        waitFor(() -> text(root, R.id.replyText).equals("Wait for the other person to reply"));
        // The last message, before any ad row after it
        int mine = rows(bobs).size() - (rows(bobs).get(rows(bobs).size() - 1).getViewType() == 3 ? 2 : 1);
        assertEquals(2, rows(bobs).get(mine).getViewType());
        // 7.5 s reads as 8 s
        assertEquals("00:08", text(row(bobs.findViewById(R.id.recycler), mine), R.id.duration));
        click(bobs, "Settings");
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        root.findViewById(R.id.replyText).performClick();
        assertEquals("Wait for Other person to reply", ShadowToast.getTextOfLatestToast());

        ConversationActivity anns = openAs(ann, conversationId);
        assertEquals("Bob", text(anns.getWindow().getDecorView(), R.id.otherUserName));
        assertEquals("Send a Reply Now", text(anns.getWindow().getDecorView(), R.id.replyText));
        // Ad rows on this side have type 4, so the last message may sit one row above the end.
        int last = rows(anns).size() - (rows(anns).get(rows(anns).size() - 1).getViewType() == 4 ? 2 : 1);
        // A message that can't be played shows play again, and the next one plays
        File broken = new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), rows(anns).get(0).getAudioPath());
        // Makes the player fail on this file, so the screen has to recover from a message it
        // cannot play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getAbsolutePath()), new IOException());
        ImageView button = row(anns.findViewById(R.id.recycler), 0).findViewById(R.id.playAudio);
        button.performClick();
        // Waits until the screen has fetched the file before checking the button.
        waitFor(broken::exists);
        // After the failed play, the button shows the play icon again rather than a pause icon.
        assertEquals(R.drawable.ic_play_arrow_black_36dp, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertArrayEquals(MESSAGE, play(anns, last));
    }

    @Test
    public void adRowsStandBetweenMessages() throws Exception {
        String conversationId = converse();
        for (int i = 0; i < 5; i++) {
            app.user = i % 2 == 0 ? bob : ann;
            // Alternates senders: for even i the replier writes to the owner, for odd i the owner
            // writes back.
            post(4, i % 2 == 0 ? ann : bob, conversationId, MESSAGE);
            // The answer is message 1, so after post i the server holds i + 2 messages; the fifth
            // post ends at 6.
            int sent = i + 2;
            waitFor(() -> call("getConversationAudio.php?convId=" + conversationId + "&uid=Ann@example.com", null)
                    .optJSONArray("AudioList").length() == sent);
        }
        ConversationActivity screen = openAs(bob, conversationId);
        List<AudioBean> rows = rows(screen);
        int messages = 0;
        for (int i = 0; i < rows.size(); i++) {
            int type = rows.get(i).getViewType();
            // Types 3 and 4 are ads; types 1 and 2 are messages.
            if (type >= 3) {
                // An ad follows a message, on that message's side
                assertTrue(i > 0 && rows.get(i - 1).getViewType() == (type == 4 ? 1 : 2));
            } else {
                messages++;
            }
        }
        // The answer plus the five posts.
        assertEquals(6, messages);
        assertTrue(rows.size() > 6);
        // Every entry of audioList is laid out as a row of the recycler.
        assertEquals(rows.size(), rowCount(screen.findViewById(R.id.recycler)));
    }

    @Test
    public void notSignedInOpensLoginAndForeignPathsAreRejected() throws Exception {
        // No user is signed in here, so the screen sends the user to login and finishes.
        ConversationActivity screen = open(ConversationActivity.class, new Intent().putExtra("Id", "1"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        File music = app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // A relative path resolves inside the music folder.
        assertEquals(new File(music, "Audio/7.amr").getAbsolutePath(), ReflectionHelpers.callInstanceMethod(screen,
                "getLocalAudioPath", ClassParameter.from(String.class, "Audio/7.amr")));
        // A path that climbs out with .. yields null rather than a file outside the music folder.
        assertNull(ReflectionHelpers.callInstanceMethod(screen, "getLocalAudioPath",
                ClassParameter.from(String.class, "Audio/../../../secret.amr")));
    }
}
