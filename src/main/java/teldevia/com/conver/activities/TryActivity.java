/*
 * Plays one recording from the app's music folder through a single MediaPlayer shared by two play
 * buttons, each tied to its own seek bar. A tap on either button stops playback when something is
 * playing; otherwise it loads the file, sizes the matching seek bar to the duration and starts a
 * progress loop. The loop reposts itself on the Handler every 100 ms and ends only when the
 * handler's callbacks are removed: on completion, on a stopping tap, or on destroy.
 */
package teldevia.com.conver.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import teldevia.com.conver.R;

import java.io.IOException;

public class TryActivity extends AppCompatActivity {
    private MediaPlayer player;
    private ImageView firstPlayButton;
    private SeekBar firstSeekBar;
    private ImageView secondPlayButton;
    private SeekBar secondSeekBar;
    private Handler handler;
    /**
     * i picks the seek bar, 1 for the first and any other value for the second. The player has to
     * be idle, as the reset after each stop leaves it, for setDataSource to be accepted; an
     * IOException is printed and no loop is started.
     */
    private void playAudio(int i) {
        try {
            player.setDataSource(getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/AudioRecording.amr");
            player.prepare();
            if (i == 1) {
                firstSeekBar.setMax(player.getDuration());
            } else {
                secondSeekBar.setMax(player.getDuration());
            }
            player.start();
            updateProgress(i);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Refreshes the matching seek bar every 100 ms while playing
    public final void updateProgress(final int i) {
        if (i == 1) {
            firstSeekBar.setProgress(player.getCurrentPosition());
        } else {
            secondSeekBar.setProgress(player.getCurrentPosition());
        }
        // Each pass schedules the next, so one call keeps the bar moving until the handler is
        // emptied.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                updateProgress(i);
            }
        }, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_try);
        firstPlayButton = (ImageView) findViewById(R.id.playAudio1);
        firstSeekBar = (SeekBar) findViewById(R.id.seekBar1);

        secondPlayButton = (ImageView) findViewById(R.id.playAudio2);
        secondSeekBar = (SeekBar) findViewById(R.id.seekBar2);

        handler = new Handler();
        player = new MediaPlayer();

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mp) {
                // The loop is stopped before the reset so it does not keep reading the position of
                // a player that has been reset.
                handler.removeCallbacksAndMessages(null);
                if (player.isPlaying()) {
                    player.stop();
                }
                player.reset();
            }
        });

        firstPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Because both buttons share one player, tapping the second while the first's
                // audio plays stops it instead of switching.
                if (player != null && player.isPlaying()) {
                    handler.removeCallbacksAndMessages(null);
                    player.stop();
                    player.reset();
                } else {
                    playAudio(1);
                }
            }
        });
        secondPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (player != null && player.isPlaying()) {
                    handler.removeCallbacksAndMessages(null);
                    player.stop();
                    player.reset();
                } else {
                    playAudio(2);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress loop ends and the player is freed with the screen.
        handler.removeCallbacksAndMessages(null);
        player.release();
    }
}
