/*
 * Checks that the screen with two play buttons and two seek bars plays the last recording through
 * one shared MediaPlayer, with each bar tracking its own playback; also checks that the timezoner
 * screen opens with content.
 */
package teldevia.com.conver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;


import teldevia.com.conver.activities.TryActivity;

public class TryActivityTest extends AppTest {

    @Test
    public void playsTheLastRecordingOnEitherPlayer() throws Exception {
        // The recording lasts 4000 ms, so each bar's maximum becomes 4000.
        recorded(new byte[]{1, 2, 3}, 4000);
        TryActivity activity = open(TryActivity.class, new Intent());
        MediaPlayer player = ReflectionHelpers.getField(activity, "player");
        SeekBar first = activity.findViewById(R.id.seekBar1);
        SeekBar second = activity.findViewById(R.id.seekBar2);

        activity.findViewById(R.id.playAudio2).performClick();
        idle(1000);
        assertTrue(player.isPlaying());
        assertEquals(4000, second.getMax());
        // After one second of playback the second bar has reached at least 900, while the first
        // bar stays at 0.
        assertTrue(second.getProgress() >= 900);
        assertEquals(0, first.getProgress());

        // Either button stops what plays; the next tap plays on its own bar
        activity.findViewById(R.id.playAudio1).performClick();
        assertFalse(player.isPlaying());
        activity.findViewById(R.id.playAudio1).performClick();
        idle(500);
        assertEquals(4000, first.getMax());
        assertTrue(first.getProgress() >= 400);

        // Another 4000 ms runs playback past its end and stops the player; a tap after that plays
        // the recording again.
        idle(4000);
        assertFalse(player.isPlaying());
        activity.findViewById(R.id.playAudio1).performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void timezonerOpens() {
        timezoner screen = open(timezoner.class, new Intent());
        assertFalse(screen.isFinishing());
        // Exactly one child sits under the content frame, which shows that a layout was set.
        assertEquals(1, ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
    }
}
