/*
 * Tests the screen where a story's owner hears the replies and answers one replier. openReplies
 * has Ann post a story and has Bob and then Carol each post a reply, waiting until the server
 * counts each one. It then switches back to Ann and opens the reply list. The reply bar stays
 * disabled until a reply is played, then names the replier played last. Answering disables the bar
 * again and opens a conversation that both sides see listed.
 */
package teldevia.com.conver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import teldevia.com.conver.activities.ConversationListActivity;
import teldevia.com.conver.activities.MyStoryReplyActivity;
import teldevia.com.conver.beans.UserBean;

public class StoryReplyTest extends AppTest {
    /**
     * Each poster gets different byte contents, so any audio that is played or stored can be
     * matched to whoever posted it.
     */
    private static final byte[] STORY = {1}, BOBS = {2, 2}, CAROLS = {3, 3, 3}, ANSWER = {4};
    private UserBean ann;

    // Ann's story with replies from Bob and Carol; Ann opens them
    private MyStoryReplyActivity openReplies() throws Exception {
        ann = signIn("Ann");
        String storyId = postStory(ann, STORY);
        signIn("Bob");
        post(2, ann, storyId, BOBS);
        // Each wait lets a reply be counted before the next one is posted; in the list, row 0 then
        // plays Bob's audio and row 1 plays Carol's.
        waitFor(() -> stories(ann).optJSONObject(0).optInt("replyCount") == 1);
        signIn("Carol");
        post(2, ann, storyId, CAROLS);
        waitFor(() -> stories(ann).optJSONObject(0).optInt("replyCount") == 2);
        // Ann's bean is restored directly instead of signing her in again.
        app.user = ann;
        MyStoryReplyActivity screen = open(MyStoryReplyActivity.class, new Intent().putExtra("StoryId", storyId));
        waitFor(() -> rowCount(screen.findViewById(R.id.recycler)) == 2);
        return screen;
    }

    @Test
    public void repliesArePlayedAndTheirReplierAnswered() throws Exception {
        MyStoryReplyActivity screen = openReplies();
        View bar = screen.findViewById(R.id.replyText);
        assertFalse(bar.isEnabled());
        assertEquals("Play a reply first", text(bar.getRootView(), R.id.replyText));
        // Opening the screen resets the story's reply count from 2 to 0.
        assertEquals(0, stories(ann).getJSONObject(0).getInt("replyCount"));

        assertArrayEquals(BOBS, play(screen, 0));
        assertTrue(bar.isEnabled());
        assertEquals("Reply to Bob", text(bar.getRootView(), R.id.replyText));
        assertArrayEquals(CAROLS, play(screen, 1));
        assertEquals("Reply to Carol", text(bar.getRootView(), R.id.replyText));

        // The answer goes to Carol, the replier played last, which the wait on Carol's
        // conversation list confirms.
        bar.performClick();
        recordAndPost(screen, ANSWER);
        assertFalse(bar.isEnabled());
        assertEquals("Play a reply first", text(bar.getRootView(), R.id.replyText));
        waitFor(() -> call("getConversations.php?uid=Carol@example.com", null).optJSONArray("ConvList").length() == 1);
    }

    @Test
    public void answerOpensAConversationBothSee() throws Exception {
        MyStoryReplyActivity screen = openReplies();
        play(screen, 0);
        screen.findViewById(R.id.replyText).performClick();
        recordAndPost(screen, ANSWER);

        signIn("Bob");
        View bobs = open(ConversationListActivity.class, new Intent()).findViewById(R.id.recycler);
        waitFor(() -> rowCount(bobs) == 1);
        assertEquals("Ann", text(row(bobs, 0), R.id.name));
        // Bob sees Ann's answer as one unread message.
        assertEquals("1 new message", text(row(bobs, 0), R.id.replyText));
        app.user = ann;
        View anns = open(ConversationListActivity.class, new Intent()).findViewById(R.id.recycler);
        waitFor(() -> rowCount(anns) == 1);
        assertEquals("Bob", text(row(anns, 0), R.id.name));
    }
}
