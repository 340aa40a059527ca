/*
 * Callback for starting audio of one conversation, given its play button image and seek bar.
 */
package teldevia.com.conver.callbacks;

import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * The Interface AudioPlayer.
 */
public interface AudioPlayer {
    void playAudio(ImageView playBtnVW, String conversationId, SeekBar seekBar);
}
