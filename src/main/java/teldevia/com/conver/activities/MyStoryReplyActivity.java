/*
 * Lists the replies to one story, plays them one at a time with a seek bar, and lets the user
 * answer whoever sent the reply played last. loadReplies fetches the list on every resume and
 * records each reply's sender. playAudio stops or switches playback, picks that sender, and either
 * plays the cached file or downloads it first through downloadAudio. startPlayback and
 * stopPlayback share one MediaPlayer, the current button and seek bar, and a 500 ms progress loop;
 * a dialog result clears the picked sender and reloads the list.
 */
package teldevia.com.conver.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import teldevia.com.conver.MyApplication;
import teldevia.com.conver.R;
import teldevia.com.conver.adapters.AudioAdapter;
import teldevia.com.conver.beans.AudioBean;
import teldevia.com.conver.beans.UserBean;
import teldevia.com.conver.callbacks.AudioPlayer;
import teldevia.com.conver.callbacks.StringCallback;
import teldevia.com.conver.fragments.RecordingDialogFragment;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.torbeto.BackoffRetryPolicy;
import com.torbeto.Request;
import com.torbeto.RequestQueue;
import com.torbeto.Response;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the replies to one of the user's stories; answering a reply opens a conversation
 */
public class MyStoryReplyActivity extends AppCompatActivity implements AudioPlayer, StringCallback {
    private static final String TAG = MyStoryReplyActivity.class.getSimpleName();
    private RequestQueue requestQueue;
    private UserBean currentUser;
    //Replier of each reply, by audio path
    private HashMap<String, UserBean> repliers;
    private ArrayList<AudioBean> audioList;
    private AudioAdapter adapter;
    private TextView replyText;
    private MediaPlayer mediaPlayer;
    private ImageView currentPlayButton;
    private SeekBar currentSeekBar;
    private Handler progressHandler;
    private Runnable progressUpdater;
    /**
     * Taken from the launching intent's StoryId extra; used in the list URL and passed to the
     * reply dialog.
     */
    private String storyId;
    //The replier picked by playing a reply
    private UserBean replier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_story_reply);

        storyId = getIntent().getStringExtra("StoryId");
        replyText = findViewById(R.id.replyText);
        audioList = new ArrayList<>();
        repliers = new HashMap<>();
        RecyclerView recyclerView = findViewById(R.id.recycler);
        adapter = new AudioAdapter(audioList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        requestQueue = Volley.newRequestQueue(this);
        currentUser = ((MyApplication) getApplicationContext()).user;
        mediaPlayer = new MediaPlayer();
        progressHandler = new Handler();
        // Re-posts itself every 500 ms only while the player is playing, so the loop ends by
        // itself once playback stops; stopPlayback also removes any pending run.
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer.isPlaying()) {
                    currentSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    progressHandler.postDelayed(progressUpdater, 500);
                }
            }
        };
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayback();
            }
        });
        // Nothing is picked yet, so replying stays disabled until a reply is played.
        disableReply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so returning to this screen refreshes the list.
        loadReplies();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer.isPlaying()) {
            stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressHandler.removeCallbacksAndMessages(null);
        // Pending tagged requests are cancelled before the player is released, so their listeners
        // do not run against a destroyed screen.
        requestQueue.cancelAll(TAG);
        mediaPlayer.release();
    }

    private void disableReply() {
        replier = null;
        replyText.setEnabled(false);
        replyText.setText("Play a reply first");
    }

    /**
     * Loads the replies to the story
     */
    private void loadReplies() {
        String url = getString(R.string.webservice) + "getStoryReplies.php?storyId=" + storyId + "&uid=" + currentUser.getUserId();
        Request request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                JSONObject response = (JSONObject) o;
                try {
                    // Only a success of 1 replaces the list; any other value leaves the previous
                    // replies shown.
                    if (response.getInt("success") == 1) {
                        audioList.clear();
                        repliers.clear();
                        JSONArray audioArray = response.getJSONArray("AudioList");
                        for (int i = 0; i < audioArray.length(); i++) {
                            String item = audioArray.get(i).toString();
                            // Each item is parsed twice from the same JSON, once as the audio and
                            // once as its sender, so the sender's fields must sit alongside the
                            // audio's fields in each item.
                            AudioBean audio = new Gson().fromJson(item, AudioBean.class);
                            audio.setViewType(1);
                            audioList.add(audio);
                            // Two replies with the same audio path would share one map entry, with
                            // the later sender winning.
                            repliers.put(audio.getAudioPath(), new Gson().fromJson(item, UserBean.class));
                        }
                        adapter.audios = audioList;
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A parse error partway through the loop leaves the list partly rebuilt and
                    // the adapter not notified.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse() {
                Toast.makeText(MyStoryReplyActivity.this, "Network Issue, Try again later", Toast.LENGTH_SHORT).show();
            }
        });
        request.setRetryPolicy(new BackoffRetryPolicy(1000 * 10, 1.0F));
        request.setTag(TAG);
        requestQueue.add(request);
    }

    /**
     * Plays or stops a reply, and picks its replier to answer
     */
    @Override
    public void playAudio(ImageView playButton, String audioPath, SeekBar seekBar) {
        // Computed before stopping. Tapping A plays A, tapping A again only stops it, and tapping
        // B while A plays switches to B.
        boolean wasPlaying = mediaPlayer.isPlaying() && playButton == currentPlayButton;
        if (mediaPlayer.isPlaying()) {
            stopPlayback();
        }
        if (wasPlaying) {
            return;
        }
        currentPlayButton = playButton;
        currentSeekBar = seekBar;
        // The sender is picked even when the file cannot be played below, so replying is still
        // possible.
        replier = repliers.get(audioPath);
        replyText.setEnabled(true);
        replyText.setText("Reply to " + replier.getName());

        File audioFile = getLocalAudioFile(audioPath);
        if (audioFile == null) {
            return;
        }
        if (audioFile.exists()) {
            startPlayback(audioFile);
        } else {
            downloadAudio(audioPath, audioFile);
        }
    }

    // Where the reply is stored, or null if that lies outside the music folder
    private File getLocalAudioFile(String audioPath) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        File audioFile = new File(dir, audioPath);
        try {
            // Any ".." segments are resolved by getCanonicalPath first. The trailing separator
            // keeps a sibling folder from passing: with dir /x/Music, a path resolving to
            // /x/Music2/a starts with /x/Music but not with /x/Music/, and "." resolves to the
            // folder itself and is refused.
            if (!audioFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return audioFile;
    }

    /**
     * Downloads the reply through getAudioFile.php and plays it
     */
    private void downloadAudio(String audioPath, final File audioFile) {
        // Captured so that the response can tell whether the user has since tapped another reply.
        final ImageView requestButton = currentPlayButton;
        JSONObject body = new JSONObject();
        try {
            body.put("audioPath", audioPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new JsonObjectRequest(Request.Method.POST, getString(R.string.webservice) + "getAudioFile.php", body, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                JSONObject response = (JSONObject) o;
                try {
                    if (response.getInt("success") == 1) {
                        // Creates the music folder on the first download; the decoded Base64 bytes
                        // then replace any file at that path.
                        audioFile.getParentFile().mkdirs();
                        try (FileOutputStream stream = new FileOutputStream(audioFile)) {
                            stream.write(Base64.decode(response.getString("audio"), Base64.DEFAULT));
                        }
                        // A download that ends after another reply was tapped is kept but not played
                        if (requestButton == currentPlayButton) {
                            startPlayback(audioFile);
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    // A partly written file would pass as downloaded on the next tap
                    audioFile.delete();
                }
            }
        }, new Response.ErrorListener() {
            // A failed request is silent: the icon stays on play and nothing is cached, so the
            // next tap tries again.
            @Override
            public void onErrorResponse() {
            }
        });
        request.setRetryPolicy(new BackoffRetryPolicy(1000 * 10, 1.0F));
        request.setTag(TAG);
        requestQueue.add(request);
    }

    private void startPlayback(File audioFile) {
        try {
            // setDataSource needs an idle player, which the reset in stopPlayback or after a
            // failed load provides; prepare must finish before getDuration sizes the seek bar.
            mediaPlayer.setDataSource(audioFile.getAbsolutePath());
            mediaPlayer.prepare();
            currentSeekBar.setMax(mediaPlayer.getDuration());
            currentPlayButton.setImageResource(R.drawable.ic_stop_black_36dp);
            mediaPlayer.start();
            // Runs the first progress update now; from then on it re-posts itself.
            progressUpdater.run();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed load leaves the player idle for the next tap
            mediaPlayer.reset();
        }
    }

    private void stopPlayback() {
        // A current button must be set, because the icon is always reset. Stop is skipped when
        // nothing is playing, for example after completion, but reset always returns the player to
        // idle.
        progressHandler.removeCallbacks(progressUpdater);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        currentPlayButton.setImageResource(R.drawable.ic_play_arrow_black_36dp);
    }

    public void backPress(View v) {
        onBackPressed();
    }

    /**
     * Answers the picked replier; the answer opens a conversation with them
     */
    public void reply(View v) {
        if (mediaPlayer.isPlaying()) {
            stopPlayback();
        }
        // Expects a reply to have been played so that replier is set; the dialog gets this
        // activity's tag, and onResult reacts to any tag.
        RecordingDialogFragment.newInstance(3, replier, storyId, TAG).show(getSupportFragmentManager(), "Record");
    }

    @Override
    public void onResult(String tag) {
        // Any result clears the picked sender and reloads the list from the server.
        disableReply();
        loadReplies();
    }
}
