/*
 * Checks the home screen. With both reply flags set, both new marks show. The Global and Mine
 * pages are switched by hiding one, and opening Mine clears the story flag and its mark. The
 * record, conversations and settings buttons open the recording dialog and the other screens.
 * Destroying the activity releases the Global page's player, and an OpenMyStory intent starts on
 * the Mine page.
 */
package teldevia.com.conver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import teldevia.com.conver.activities.ConversationListActivity;
import teldevia.com.conver.activities.HomeActivity;
import teldevia.com.conver.activities.SettingsActivity;

public class HomeTest extends AppTest {

    private static Fragment page(HomeActivity home, String tag) {
        return home.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void homeShowsOnePageAtATimeMarksRepliesAndOpensEachButton() {
        signIn("Ann");
        // Both flags are set before the screen opens, so both marks must be visible.
        app.appPrefs.edit().putBoolean("NewConversationReply", true).putBoolean("NewStoryReply", true).commit();
        // The controller is kept so the test can destroy the activity at the end.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        HomeActivity home = controller.get();
        // Fragment changes are posted to the looper, so it runs before the pages are looked up.
        idle(20);
        assertEquals(View.VISIBLE, home.findViewById(R.id.newConversationMark).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.newStoryMark).getVisibility());
        assertFalse(page(home, "Global").isHidden());
        assertTrue(page(home, "Mine").isHidden());

        home.findViewById(R.id.myStoryTab).performClick();
        idle(20);
        assertTrue(page(home, "Global").isHidden());
        assertFalse(page(home, "Mine").isHidden());
        // visibleToUser, read by reflection, follows which tab is showing, as its value after the
        // switch back below confirms.
        assertTrue(ReflectionHelpers.<Boolean>getField(page(home, "Mine"), "visibleToUser"));
        assertFalse(app.appPrefs.getBoolean("NewStoryReply", true));
        assertEquals(View.GONE, home.findViewById(R.id.newStoryMark).getVisibility());
        home.findViewById(R.id.globalTab).performClick();
        idle(20);
        assertFalse(page(home, "Global").isHidden());
        assertFalse(ReflectionHelpers.<Boolean>getField(page(home, "Mine"), "visibleToUser"));

        home.findViewById(R.id.record).performClick();
        idle(20);
        // Mode 1 is the same mode that post uses for a story.
        assertEquals(1, page(home, "Record").getArguments().getInt("Mode"));
        home.findViewById(R.id.conversations).performClick();
        assertEquals(ConversationListActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Leaving the screen frees the story player
        MediaPlayer player = ReflectionHelpers.getField(page(home, "Global"), "player");
        controller.destroy();
        // END is the state a MediaPlayer enters once it is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void notificationClickOpensMyStories() {
        signIn("Ann");
        // The OpenMyStory action alone makes the screen start on the Mine page.
        HomeActivity home = open(HomeActivity.class, new Intent("OpenMyStory"));
        idle(20);
        assertTrue(page(home, "Global").isHidden());
        assertFalse(page(home, "Mine").isHidden());
    }
}
